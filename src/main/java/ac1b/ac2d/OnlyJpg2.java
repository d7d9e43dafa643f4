package ac1b.ac2d;

import java.io.File;
import java.io.FilenameFilter;

class OnlyJpg2 implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		// Match is case-sensitive, so names ending ".JPG" are rejected.
		return name.endsWith(".jpg");
	}
}
