/* Stand-in for the framework's PluginMDocSource: the result documents of a plugin, read one after the other up to a limit. */
package beldetia.marvin.plugin;

import beldetia.marvin.io.MDocSource;
import beldetia.struc.MDocument;

import java.io.IOException;
import java.util.Iterator;

/**
 * A document source over the result structures of a plugin.
 */
public class PluginMDocSource extends MDocSource {

    private final Iterator<MDocument> iterator;
    private final int count;
    private int limit = -1;
    private int read;

    /**
     * @param iterator the result documents
     * @param count the number of result documents
     */
    public PluginMDocSource(Iterator<MDocument> iterator, int count) {
        this.iterator = iterator;
        this.count = count;
    }

    /**
     * Gives at most the given number of documents; a negative limit gives all.
     * @param limit the largest number of documents to give
     */
    public void limitRecordCount(int limit) {
        this.limit = limit;
    }

    @Override
    public MDocument nextDoc() throws IOException {
        if ((limit >= 0 && read >= limit) || !iterator.hasNext()) {
            return null;
        }
        read++;
        return iterator.next();
    }

    @Override
    public int getRecordCountMax() {
        return limit >= 0 && limit < count ? limit : count;
    }
}
