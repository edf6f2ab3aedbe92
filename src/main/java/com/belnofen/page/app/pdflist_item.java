/*
 * Holds one PDF entry's name, download URL and last-update value. Only the name and URL have
 * getters.
 */
package com.belnofen.page.app;

public class pdflist_item {

    String pdfname, pdfurl, lastupdate;

    public pdflist_item(String pdfname, String pdfurl, String lastupdate) {
        this.pdfname = pdfname;
        this.pdfurl = pdfurl;
        this.lastupdate = lastupdate;
    }

    public String getpdfurl() {
        return pdfurl;
    }

    public String getpdfname() {
        return pdfname;
    }
}
