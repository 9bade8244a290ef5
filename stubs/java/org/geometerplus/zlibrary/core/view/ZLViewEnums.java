// Stand-in for the FBReader engine's view enums: the page-turning animations.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
	enum Animation {
		none, curl, slide, shift
	}
}
