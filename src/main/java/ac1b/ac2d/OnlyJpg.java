/*
 * Accepts file names that end in the exact, case-sensitive suffix .jpg.
 */
package ac1b.ac2d;

import java.io.File;
import java.io.FilenameFilter;

class OnlyJpg implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		return name.endsWith(".jpg");
	}
}
