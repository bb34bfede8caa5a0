package unnamed;

import sky.AppException;

/**
 * A node of the information tree: either a category with child nodes
 * or a leaf with product data.
 */
public final class CategoryNode {

    /** 
     * Category name.
     */
    public String categoryName;
    /** 
     * Category display name.
     */
    public String displayName;
    /** 
     * Whether the node is a leaf.
     */
    public boolean isLeaf;
    /** 
     * Whether the product is dynamic.
     */
    public boolean dynamicProduct;
    /** 
     * Node's data if the node is a leaf.
     */
    public ProductInfo leafNodeData;
    /**
     * Children of this category.
     */
    public CategoryNode[] children;
    /**
     * Index of the child last selected in the list.
     */
    public int selectedIndex = 0;

    /**
     * Constructs a CategoryNode object.
     * @param json the JSON Object representing the CategoryNode
     * @throws sky.AppException 
     */
    public CategoryNode(JsonObject json) throws AppException {
        try {
            // categoryName, displayName and isLeaf are required. Children and leaf data are parsed
            // only when present, so either may be null whatever isLeaf says.
            this.categoryName = json.getString("categoryName");
            this.displayName = json.getString("displayName");
            this.isLeaf = json.getBoolean("isLeaf");
            this.dynamicProduct = json.optBoolean("dynamicProduct", false);
            if (json.has("infoNodes")) {
                // This recurses, so each child builds its own subtree and the nesting follows the
                // JSON. The selectedIndex field is not set here and stays 0.
                this.children = parseChildren(json.getJsonArray("infoNodes"));
            }
            if (json.has("leafNodeData")) {
                // A JsonException from ProductInfo is caught below and tagged CSI:2.
                this.leafNodeData = new ProductInfo(json.getJsonObject("leafNodeData"));
            }
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e, true, "CSI:2");
        }
    }

    /**
     * Creates an array of CategoryNodes from JSON Array.
     * @param array the JSON Array to create array of CategoryNodes from
     * @return parsed array of CategoryNodes
     * @throws sky.AppException 
     */
    private static CategoryNode[] parseChildren(JsonArray array) throws AppException {
        try {
            // This uses the same CSI:2 tag as the constructor, so both failure points report
            // alike.
            CategoryNode[] list = new CategoryNode[array.length()];
            for (int i = 0; i < array.length(); i++) {
                list[i] = new CategoryNode(array.getJsonObject(i));
            }
            return list;
        } catch (JsonException e) {
            throw new AppException("errorBadlyFormatted", e, true, "CSI:2");
        }
    }
}
