/*
 * Serializable holder for one user's personal page: the user, their tag strings, a product list
 * with total and experience counts, and a map from level to float. Instances are carried inside
 * PersonalInfoHttpResult. The level map is the shape GradeView.setExperienceMapping accepts.
 */
package me.pinv.pin.shaiba.modules.personal.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import me.pinv.pin.network.entity.Product;
import me.pinv.pin.shaiba.modules.login.network.UserInfo;

public class PersonalInfo implements Serializable {

    public ArrayList<Product> products;
    public int totalCount;
    public int selfExpCount;

    public UserInfo user;
    public ArrayList<String> userTagsList;

    /**
     * Keyed by level; GradeView uses the value for a level as that level's maximum experience.
     */
    public HashMap<Integer, Float> degrees;

    @Override
    public String toString() {
        // userTagsList is not included in this text.
        return "PersonalInfo{" +
                "products=" + products +
                ", totalCount=" + totalCount +
                ", selfExpCount=" + selfExpCount +
                ", user=" + user +
                ", degrees=" + degrees +
                '}';
    }

}
