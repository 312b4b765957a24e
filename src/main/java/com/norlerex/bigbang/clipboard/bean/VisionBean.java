package com.norlerex.bigbang.clipboard.bean;

import java.util.List;

/**
 * Gson mapping of a Cloud Vision images:annotate response. The first text annotation holds the
 * whole text, the others single words with their boxes. Vision leaves out zero coordinates, so x
 * and y are plain ints that default to 0.
 */
public class VisionBean {
    private List<ResponsesBean> responses;

    public List<ResponsesBean> getResponses() {
        return responses;
    }

    public static class ResponsesBean {
        private List<TextAnnotationsBean> textAnnotations;

        public List<TextAnnotationsBean> getTextAnnotations() {
            return textAnnotations;
        }

        public static class TextAnnotationsBean {
            private String locale;
            private String description;
            private BoundingPolyBean boundingPoly;

            public String getDescription() {
                return description;
            }

            public BoundingPolyBean getBoundingPoly() {
                return boundingPoly;
            }

            public static class BoundingPolyBean {
                private List<VerticesBean> vertices;

                public List<VerticesBean> getVertices() {
                    return vertices;
                }

                public static class VerticesBean {
                    private int x;
                    private int y;

                    public int getX() {
                        return x;
                    }

                    public int getY() {
                        return y;
                    }
                }
            }
        }
    }
}
