// Stand-in for NeoForge's ModelData (NeoForge is served by no registry here).
package net.neoforged.neoforge.client.model.data;

public final class ModelData {
    public static final ModelData EMPTY = new ModelData();

    private ModelData() {}
}
