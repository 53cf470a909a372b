/*
 * One listed product: id, name, price and image link, all as strings.
 */
package unnamed;

public class ProductItem {
    public String goodsId;
    public String goodsName;
    public String price;
    public String imageUrl;

}
