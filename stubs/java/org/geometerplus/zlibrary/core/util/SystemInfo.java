// Stand-in for the FBReader engine's system info: the directory the engine keeps its files in.
package org.geometerplus.zlibrary.core.util;

public class SystemInfo {
	public final String FilesDirectory;

	public SystemInfo(String filesDirectory) {
		FilesDirectory = filesDirectory;
	}
}
