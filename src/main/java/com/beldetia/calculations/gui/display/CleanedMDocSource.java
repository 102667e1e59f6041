/*
 * Wraps another MDocSource and runs Cleaner.clean on the main molecule graph of each document as
 * nextDoc reads it, using the dimension and option string given to the constructor. Closing,
 * labels, skipping, seeking and record counts are forwarded to the wrapped source. It reports
 * itself as not rewindable, and seekVisitedRecord throws UnsupportedOperationException.
 */
package com.beldetia.calculations.gui.display;

import beldetia.calculations.clean.Cleaner;
import beldetia.common.util.MProgressMonitor;
import beldetia.marvin.io.MDocSource;
import beldetia.struc.MDocument;
import beldetia.struc.MoleculeGraph;

import java.io.IOException;

/**
 * Document source that cleans the main molecule of each document it returns.
 */
class CleanedMDocSource extends MDocSource {
    private final MDocSource docSource;
    private final int cleanDim;
    private final String cleanOpts;

    CleanedMDocSource(MDocSource dp, int dim, String opts){
        docSource = dp;
        cleanDim = dim;
        cleanOpts = opts;
    }

    @Override
    public MDocument nextDoc() throws IOException {
        MDocument doc = docSource.nextDoc();
        // A null document marks the end of the wrapped source and is passed through as is. Any
        // other document is cleaned in place before it is returned.
        if (doc != null){
            MoleculeGraph mol = doc.getMainMoleculeGraph();
            Cleaner.clean(mol, cleanDim, cleanOpts);
        }
        return doc;
    }

    @Override
    public void close() throws IOException {
        docSource.close();
    }

    @Override
    public String getDocLabel(int k, MDocument doc) {
        return docSource.getDocLabel(k, doc);
    }

    @Override
    public boolean skipRecord() throws IOException {
        return docSource.skipRecord();
    }

    /**
     * Reporting false tells callers not to rewind, in line with seekVisitedRecord throwing.
     */
    public boolean isRewindable() {
        return false;
    }

    @Override
    public void seekRecord(int k, MProgressMonitor pmon) throws IOException {
        docSource.seekRecord(k, pmon);
    }

    public void seekVisitedRecord(int k) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEndReached() {
        return docSource.isEndReached();
    }

    @Override
    public int getRecordCount() {
        return docSource.getRecordCount();
    }

    @Override
    public int getRecordCountMax() {
        return docSource.getRecordCountMax();
    }

    @Override
    public int estimateNumRecords() {
        return docSource.estimateNumRecords();
    }
}
