/* Stand-in for the framework's MolFileFilter: a file chooser filter accepting directories and the files with an extension of a molecule file format. */
package beldetia.marvin.common.swing.modules;

import beldetia.formats.MFileFormat;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class MolFileFilter extends FileFilter {

    private final MFileFormat format;

    public MolFileFilter(MFileFormat format) {
        this.format = format;
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String ext : format.getExtensions()) {
            if (name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return format.getDescription() + " (*." + getExtension() + ")";
    }

    /** The format's first extension. */
    public String getExtension() {
        return format.getExtensions()[0];
    }
}
