/* Stand-in for the framework's MFileFormat: a molecule file format with its name, description and file extensions. */
package beldetia.formats;

public class MFileFormat {

    /** The formats the stand-ins read or write. */
    static final MFileFormat[] ALL = {
        new MFileFormat("smiles", "SMILES", new String[]{"smi", "smiles"}),
        new MFileFormat("cxsmiles", "Extended SMILES", new String[]{"cxsmiles"}),
        new MFileFormat("smarts", "SMARTS", new String[]{"sma", "smarts"}),
        new MFileFormat("mol", "MDL Molfile", new String[]{"mol"}),
        new MFileFormat("sdf", "MDL SDfile", new String[]{"sdf", "sd"}),
        new MFileFormat("mrv", "MRV document", new String[]{"mrv"}),
    };

    private final String name;
    private final String description;
    private final String[] extensions;

    MFileFormat(String name, String description, String[] extensions) {
        this.name = name;
        this.description = description;
        this.extensions = extensions;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
