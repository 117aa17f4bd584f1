/*
 * Gson-mapped model for a goods catalogue: an outer object holds a list of goods entries, each
 * with an id, a price, a name, a description and a notice. Both types offer a static helper that
 * parses a JSON array string into a list of that type.
 */
package net.caltarix.senior.thirdparty.paycenter.bean;

import android.support.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

@Keep
public class AllGoodsBean {

    @SerializedName(value="goods")
    public List<GoodsBean> goods;

    public static List<AllGoodsBean> arrayAllGoodsBeanFromData(String str){

        // The anonymous TypeToken subclass keeps the generic ArrayList element type, which erasure
        // would otherwise lose, so Gson builds AllGoodsBean items rather than raw maps.
        Type listType = new TypeToken<ArrayList<AllGoodsBean>>(){}.getType();

        return new Gson().fromJson(str, listType);
    }

    @Keep
    public static class GoodsBean {

        @SerializedName(value="id")
        public int id;

        @SerializedName(value="price")
        public int price;

        @SerializedName(value="name")
        public String name;

        @SerializedName(value="desc")
        public String desc;

        @SerializedName(value="notice")
        public String notice;


        public static List<GoodsBean> arrayGoodsBeanFromData(String str){

            Type listType = new TypeToken<ArrayList<GoodsBean>>(){}.getType();

            return new Gson().fromJson(str, listType);
        }
    }
}
