/*
 * Formats macro pKa results as a row of acidic columns, then basic columns, then a final
 * comma-joined list of atoms. setOutputParameters must run first, because it sets the acidic count
 * na and the basic count nb from the requested types and parameters. getHeader and getResult both
 * size their output from those counts. A missing pKa value leaves an empty cell, so each row keeps
 * the same number of columns as the header.
 */
package com.beldetia.calculations.cli.output;

import beldetia.marvin.calculations.pKaPlugin;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

import com.beldetia.calculations.cli.CalculatorPluginOutput;
import com.beldetia.calculations.cli.Cxcalc;
import com.beldetia.common.annotations.RemovalDate;
import com.beldetia.common.annotations.SubjectToRemoval;

/**
 * Outputs {@link pKaPlugin} values.
 */
public class pKaPluginOutput extends CalculatorPluginOutput<pKaPlugin> {

    /**
     * These are the default column counts, used when a side is requested but no na or nb parameter
     * is given.
     */
    private static final int DEF_NA = 2;
    private static final int DEF_NB = 2;
    private int na = DEF_NA;
    private int nb = DEF_NB;

    @Override
    public void setOutputParameters(Object[] types) throws PluginException {
        boolean acidic = false;
        boolean basic = false;
        // Type names match case-insensitively, and "pKa" turns on both sides.
        for (int i = 0; i < types.length; i++) {
            String typestr = types[i].toString();
            if (typestr.equalsIgnoreCase("acidic")) {
                acidic = true;
            }
            if (typestr.equalsIgnoreCase("basic")) {
                basic = true;
            }
            if (typestr.equalsIgnoreCase("pKa")) {
                acidic = true;
                basic = true;
            }
        }
        // A side that is not requested gets zero columns. A requested side keeps its current count
        // unless the parameter overrides it, and a non-numeric value makes Integer.parseInt throw.
        // For example, types {"basic"} with nb "3" give na 0 and nb 3.
        if (acidic) {
            String nastr = params.getProperty("na");
            if (nastr != null) {
                na = Integer.parseInt(nastr);
            }
        } else {
            na = 0;
        }
        if (basic) {
            String nbstr = params.getProperty("nb");
            if (nbstr != null) {
                nb = Integer.parseInt(nbstr);
            }
        } else {
            nb = 0;
        }
    }

    @Override
    public String getHeader() {
        StringBuilder s = new StringBuilder();
        // Only the first header skips the separator. With na 0 the first basic header has none,
        // and that matches getResult.
        for (int i = 1; i <= na; i++) {
            if (i > 1) {
                s.append(separator);
            }
            s.append("apKa" + i);
        }
        for (int i = 1; i <= nb; i++) {
            if (na > 0 || i > 1) {
                s.append(separator);
            }
            s.append("bpKa" + i);
        }
        s.append(separator);
        s.append("atoms");
        return s.toString();
    }

    @Override
    public String getResult(Molecule target) throws PluginException {
        // The arrays are sized by na and nb and handed to the plugin to fill with values and atom
        // indices.
        double[] a = new double[na];
        int[] ai = new int[na];
        double[] b = new double[nb];
        int[] bi = new int[nb];
        // -1 requests acidic, 1 basic macro pKa values
        plugin.getMacropKaValues(-1, a, ai);
        plugin.getMacropKaValues(1, b, bi);
        StringBuilder s = new StringBuilder();
        StringBuilder si = new StringBuilder();
        int n = na + nb;
        // Acidic columns come first, then basic ones read at offset na. A NaN still gets its
        // separator, so the row keeps its width, but it adds no atom. For a = {4.2, NaN}, ai = {3,
        // 0}, b = {9.1} and bi = {0}, the cells are 4.2, empty and 9.1, and the atoms are 4,1.
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                s.append(separator);
            }
            if (i < na) {
                if (!Double.isNaN(a[i])) { //filter unreported pKas
                    s.append(plugin.format(a[i]));
                    // Each atom index is written one higher than the plugin returns it.
                    si.append(ai[i] + 1);
                    si.append(",");
                }
            } else {
                if (!Double.isNaN(b[i - na])) { //filter unreported pKas
                    s.append(plugin.format(b[i - na]));
                    si.append(bi[i - na] + 1);
                    si.append(",");
                }
            }
        }

        String sistr = si.toString();
        // This drops the trailing comma; when no pKa was reported, the atoms cell stays empty.
        if (sistr.length() > 0) {
            sistr = sistr.substring(0, sistr.length() - 1);
        }
        s.append(separator);
        s.append(sistr);
        return s.toString();
    }

    @Override
    @Deprecated(forRemoval = true)
    @SubjectToRemoval(date = RemovalDate.JUL_01_2025)
    public double getSpecResult(Molecule target, String arg) throws PluginException {
        Cxcalc.runPlugin(plugin, target);
        String type = "acidic";
        // arg is either "type:index" or a bare index that defaults to acidic. For "basic:2" the
        // type is basic and the index is "2"; for "2", k is -1, so substring(0) keeps the whole
        // string as the index.
        int k = arg.indexOf(':');
        if (k != -1) {
            type = arg.substring(0, k);
        }
        String index = arg.substring(k + 1);
        Object result = plugin.getResult(type, index);
        return (Double) result;
    }

}
