// Stand-in for the Kernal document-OCR SDK's template description (templates and their fields).
package com.kernal.smartvisionocr.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KernalLSCXMLInformation {
    public static class Template {
        public String templateType;
    }

    public static class Field {
        public String ocrId;
    }

    public List<Template> template = new ArrayList<>();
    public HashMap<String, List<Field>> fieldType = new HashMap<>();
}
