// Stand-in for the FBReader engine's book-library service client: the stand-in reader keeps no library, so it holds nothing.
package org.geometerplus.android.fbreader.libraryService;

public class BookCollectionShadow {
}
