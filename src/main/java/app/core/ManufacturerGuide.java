/*
 * Holds fixed data only: a display label, four keyword arrays matched against the device's
 * manufacturer, brand, model and device build fields, and the name of the asset holding the guide
 * text.
 */
package app.core;

/** A phone maker's background-restriction guide and the build keywords that select it. */
public final class ManufacturerGuide {
    public final String label;
    public final String[] manufacturerKeywords;
    public final String[] brandKeywords;
    public final String[] modelKeywords;
    public final String[] deviceKeywords;
    public final String guideAsset;

    public ManufacturerGuide(String label, String[] manufacturerKeywords, String[] brandKeywords,
                             String[] modelKeywords, String[] deviceKeywords, String guideAsset) {
        this.label = label;
        this.manufacturerKeywords = manufacturerKeywords;
        this.brandKeywords = brandKeywords;
        this.modelKeywords = modelKeywords;
        this.deviceKeywords = deviceKeywords;
        this.guideAsset = guideAsset;
    }
}
