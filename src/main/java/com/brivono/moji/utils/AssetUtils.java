/*
 * Reads text files from the app's assets and turns JSON arrays into typed lists with Gson.
 * readAsset gives the raw text, readAssetList parses that text into objects of the given class,
 * and parseList does the same for a string it is handed.
 */
package com.brivono.moji.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class AssetUtils {

    /**
     * Lines are joined without separators, using the platform's default charset. On an IOException
     * it returns whatever was read so far, which may be empty.
     */
    public static String readAsset(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = context.getAssets();
        try (InputStream is = am.open(fileName);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static <T> List<T> readAssetList(Context context, String fileName, Class<T> t){
        String content = readAsset(context, fileName);
        JsonParser parser = new JsonParser();
        Gson gson = new Gson();
        // There is no catch here. An empty or non-array asset makes getAsJsonArray throw instead
        // of returning an empty list.
        JsonArray jsonArray = parser.parse(content).getAsJsonArray();
        List<T> list = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            list.add(gson.fromJson(element, t));
        }
        return list;
    }

    /**
     * Any exception is caught and logged. The list then holds the elements converted before the
     * failure, so bad input gives an empty list.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try {
            JsonParser parser = new JsonParser();
            Gson gson = new Gson();
            JsonArray jsonArray = parser.parse(json).getAsJsonArray();
            for (JsonElement element : jsonArray) {
                list.add(gson.fromJson(element, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
