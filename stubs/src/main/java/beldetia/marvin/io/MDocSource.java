/* Stand-in for the framework's MDocSource: a source of documents read one after the other. */
package beldetia.marvin.io;

import beldetia.common.util.MProgressMonitor;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class MDocSource {

    private int recordCount;

    /** The next document, null at the end. */
    public abstract MDocument nextDoc() throws IOException;

    /** Skips a document; false at the end. */
    public boolean skipRecord() throws IOException {
        return nextDoc() != null;
    }

    public boolean isRewindable() {
        return false;
    }

    /** Moves to the k-th document; this source can't. */
    public void seekRecord(int k, MProgressMonitor pmon) throws IOException {
        throw new IOException("Source is not rewindable");
    }

    protected void seekVisitedRecord(int k) throws IOException {
        throw new IOException("Source is not rewindable");
    }

    public boolean isEndReached() {
        return false;
    }

    /** The number of documents read so far. */
    public int getRecordCount() {
        return recordCount;
    }

    /** The largest number of documents this source can give (-1 if unknown). */
    public int getRecordCountMax() {
        return -1;
    }

    public int estimateNumRecords() {
        return getRecordCountMax();
    }

    public void close() throws IOException {
    }

    /** A label of the k-th document: its molecule's name, or its number. */
    public String getDocLabel(int k, MDocument doc) {
        if (doc != null && doc.getMainMoleculeGraph() instanceof Molecule) {
            String name = ((Molecule) doc.getMainMoleculeGraph()).getName();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        }
        return String.valueOf(k + 1);
    }

    /** The main molecules of the remaining documents. */
    public Iterator<Molecule> getMoleculeIterator() {
        return new Iterator<Molecule>() {
            private MDocument next;
            private boolean done;

            @Override
            public boolean hasNext() {
                if (next == null && !done) {
                    try {
                        next = nextDoc();
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    if (next == null) {
                        done = true;
                    } else {
                        recordCount++;
                    }
                }
                return next != null;
            }

            @Override
            public Molecule next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                MDocument d = next;
                next = null;
                return (Molecule) d.getMainMoleculeGraph();
            }
        };
    }
}
