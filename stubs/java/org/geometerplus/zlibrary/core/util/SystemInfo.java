// Stand-in for the FBReader engine's system info: where the engine keeps its files (the stand-in keeps none).
package org.geometerplus.zlibrary.core.util;

public class SystemInfo {
}
