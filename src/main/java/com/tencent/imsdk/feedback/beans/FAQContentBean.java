/*
 * JSON-backed Serializable bean for one FAQ entry: category id and name, FAQ id, title and a URL,
 * each read under the JsonProp key named on it.
 */
package com.tencent.imsdk.feedback.beans;

import com.tencent.imsdk.tool.json.JsonProp;
import com.tencent.imsdk.tool.json.JsonSerializable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FAQContentBean extends JsonSerializable implements Serializable {

    private static final long serialVersionUID = 3407538495979880743L;

    /**
     * Key name constant; neither toString nor the JSON mapping uses it.
     */
    public static final String FAQ_ID = "faq_id";

    /**
     * The ids are held as strings, so comparing them as numbers needs an explicit parse.
     */
    @JsonProp(name = "iCategoryId")
    public String iCategoryId;

    @JsonProp(name = "sCategoryName")
    public String sCategoryName;

    @JsonProp(name = "iFaqId")
    public String iFaqId;

    @JsonProp(name = "sFaqTitle")
    public String sFaqTitle;

    @JsonProp(name = "sUrl")
    public String sUrl;

    public FAQContentBean() {
    }

    public FAQContentBean(String jsonString) throws JSONException {
        super(jsonString);
    }

    public FAQContentBean(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    @Override
    public String toString() {
        return "iCategoryId : " + iCategoryId + " , sCategoryName : " + sCategoryName + " , iFaqId : " + iFaqId + " , sFaqTitle : " + sFaqTitle + " , sUrl : " + sUrl;
    }

}
