// Stand-in for the FBReader engine's view options: the active colour profile name, its profile and the text styles.
package org.geometerplus.fbreader.fbreader.options;

import java.util.HashMap;
import java.util.Map;

import org.geometerplus.zlibrary.core.options.ZLOption;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public class ViewOptions {
	public final ZLOption<String> ColorProfileName = new ZLOption<String>(ColorProfile.DAY);

	private final Map<String, ColorProfile> myProfiles = new HashMap<String, ColorProfile>();
	private final ZLTextStyleCollection myTextStyleCollection = new ZLTextStyleCollection();

	/** The profile named by ColorProfileName; each name keeps its own colours. */
	public ColorProfile getColorProfile() {
		String name = ColorProfileName.getValue();
		ColorProfile profile = myProfiles.get(name);
		if (profile == null) {
			profile = new ColorProfile(name);
			myProfiles.put(name, profile);
		}
		return profile;
	}

	public ZLTextStyleCollection getTextStyleCollection() {
		return myTextStyleCollection;
	}
}
