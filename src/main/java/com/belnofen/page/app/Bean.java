/*
 * Wraps a single mutable pdfdata string, set by the constructor and later read or replaced.
 */
package com.belnofen.page.app;

public class Bean {


    String pdfdata;

    public Bean(String pdfdata) {


     this.pdfdata = pdfdata;

    }

    public String getpdfdata() {
        return pdfdata;
    }

    public void setpdfdata(String pdfdata) {
        this.pdfdata = pdfdata;
    }


}
