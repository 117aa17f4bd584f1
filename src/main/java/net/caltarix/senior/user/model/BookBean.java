/*
 * Gson model with one field, name, read from the JSON "name" key.
 */
package net.caltarix.senior.user.model;

import com.google.gson.annotations.SerializedName;

public class BookBean {
    @SerializedName("name") public String name; //"寒假天天练（四）第六单元"
}
