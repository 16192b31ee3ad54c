/*
 * Small working replacement for the outside ad SDK's reply parser: the ad server's JSON into an
 * AdEntity, each key into the field of its name.
 */
package com.uniplay.adsdk.parser;

import com.uniplay.adsdk.entity.AdEntity;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public class AdParser {

    public Object parse(String reply) throws Exception {
        JSONObject json = new JSONObject(reply);
        AdEntity entity = new AdEntity();
        for (Field field : AdEntity.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())) {
                continue;
            }
            if (field.getType() == int.class) {
                field.setInt(entity, json.getInt(field.getName()));
            } else if (field.getType() == long.class) {
                field.setLong(entity, json.getLong(field.getName()));
            } else {
                field.set(entity, json.getString(field.getName()));
            }
        }
        return entity;
    }
}
