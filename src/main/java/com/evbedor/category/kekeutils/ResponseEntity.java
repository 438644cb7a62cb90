/*
 * Response envelope that Gson parses from the server's JSON, with field names mapped from the
 * capitalized keys. Code decides success. Data stays a raw JsonElement so that UltimateRequest can
 * decrypt it or convert it to the caller's type later, and IsDecode tells whether Data is an
 * encrypted string.
 */
package com.evbedor.category.kekeutils;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class ResponseEntity {

    private static final String codeName = "Code";
    private static final String msgName = "Msg";
    private static final String errorName = "Error";
    private static final String dataName = "Data";
    private static final String keyName = "Key";
    private static final String tokenName = "Token";
    private static final String pageIndexName = "PageIndex";
    private static final String pageSizeName = "PageSize";
    private static final String pageCountName = "PageCount";
    private static final String isDecodeName = "IsDecode";
    private static final String serverTimestampName = "ServerTimestamp";

    @SerializedName(codeName)
    public int code;

    @SerializedName(msgName)
    public String msg;

    @SerializedName(errorName)
    public String error;

    @SerializedName(dataName)
    public JsonElement data;

    @SerializedName(keyName)
    public String key;

    @SerializedName(tokenName)
    public String token;

    /**
     * Paging values are kept as strings, as sent.
     */
    @SerializedName(pageIndexName)
    public String pageIndex;

    @SerializedName(pageSizeName)
    public String pageSize;

    @SerializedName(pageCountName)
    public String pageCount;

    /**
     * UltimateRequest handles only 0 and 1; any other value yields a success with a null result.
     */
    @SerializedName(isDecodeName)
    public int isDecode; // 0:不加密      1:加密

    @SerializedName(serverTimestampName)
    public int serverTimestamp;

    /**
     * Multi-line form for logs; msg, key and serverTimestamp are left out.
     */
    @Override
    public String toString() {
        return "\r\nResponseEntity{" +
                "\r\ncode=" + code +
                "\r\nerror='" + error + '\'' +
                "\r\ndata=" + data +
                "\r\ntoken='" + token + '\'' +
                "\r\npageIndex='" + pageIndex + '\'' +
                "\r\npageSize='" + pageSize + '\'' +
                "\r\npageCount='" + pageCount + '\'' +
                "\r\nisDecode='" + isDecode + '\'' +
                "\r\n}";
    }

}
