/*
 * Stores the Firebase token as a JSON string inside the Settings row obtained with "firebase" and
 * 1, using the shared Gson from BaseModel. getFirebaseSettings reads and parses that JSON, and
 * save serializes this object back into the same row, so a new token persists only after save.
 */
package com.zalrotia.sdk.db.model;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import restmodule.models.BaseModel;

public class FirebaseSettings
{
	@SerializedName("firebase_token")
	private String firebaseToken;

	private static Gson gson = BaseModel.getGson();

	@NonNull
	public static FirebaseSettings getFirebaseSettings()
	{
		String json = getGlobalApplicationSettings().getJson();

		Type type = new TypeToken<FirebaseSettings>()
		{}.getType();

		return gson.fromJson(json, type);
	}

	@NonNull
	private static Settings getGlobalApplicationSettings()
	{
		return Settings.findOrCreate("firebase", 1);
	}

	public String getFirebaseToken()
	{
		return firebaseToken;
	}

	/**
	 * Overwrites the row's whole JSON, so it keeps only the fields declared on this class.
	 */
	public void save()
	{
		Type type = new TypeToken<FirebaseSettings>()
		{}.getType();

		String profileSettingsJson = gson.toJson(this, type);
		Settings globalApplicationSettings = getGlobalApplicationSettings();
		globalApplicationSettings.setJson(profileSettingsJson);
		globalApplicationSettings.save();
	}

	public void setFirebaseToken(String firebaseToken)
	{
		this.firebaseToken = firebaseToken;
	}

}
