/*
 * The id and display name of one category from the mall's category list.
 */
package unnamed;

public class ProductCategory {
    public String categoryId;
    public String categoryName;
}
