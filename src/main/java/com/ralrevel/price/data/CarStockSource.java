/*
 * Describes a list of car source entries plus a show_more flag; each SourceBean pairs a source
 * code and display name with two string counts, local and all. Values are stored as given, and the
 * list reference set through setSource is the one getSource returns.
 */
package com.ralrevel.price.data;

import java.util.List;

public class CarStockSource {
    private boolean show_more;
    private List<SourceBean> source;

    public boolean isShow_more() {
        return show_more;
    }

    public void setShow_more(boolean show_more) {
        this.show_more = show_more;
    }

    public List<SourceBean> getSource() {
        return source;
    }

    public void setSource(List<SourceBean> source) {
        this.source = source;
    }

    /**
     * Static nested, so instances need no enclosing CarStockSource; local and all are strings, so
     * any arithmetic on them needs parsing first.
     */
    public static class SourceBean {
        private String car_source;
        private String car_source_name;
        private String local;
        private String all;

        public String getCar_source() {
            return car_source;
        }

        public void setCar_source(String car_source) {
            this.car_source = car_source;
        }

        public String getCar_source_name() {
            return car_source_name;
        }

        public void setCar_source_name(String car_source_name) {
            this.car_source_name = car_source_name;
        }

        public String getLocal() {
            return local;
        }

        public void setLocal(String local) {
            this.local = local;
        }

        public String getAll() {
            return all;
        }

        public void setAll(String all) {
            this.all = all;
        }
    }
}
