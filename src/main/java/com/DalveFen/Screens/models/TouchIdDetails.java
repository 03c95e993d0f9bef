package com.DalveFen.Screens.models;

import com.DalveFen.Screens.enums.LoginType;
import com.DalveFen.Screens.enums.TouchIdStatus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class TouchIdDetails is used as a custom model for Touch Id.
 */
public class TouchIdDetails{
	
	/**
	 * These defaults are always overwritten by the only constructor, so a null argument leaves the
	 * field null.
	 */
	public LoginType loginType = LoginType.NOT_LOGIN;
	
	public TouchIdStatus touchIdAcceptedStatus = TouchIdStatus.NONE;
	
	public String email;
	
	public String password;

	/**
	 * instantiate TouchIdDetails
	 */
	public TouchIdDetails(LoginType loginType, TouchIdStatus touchIdAcceptedStatus, String email, String password) {
		this.loginType = loginType;
		this.touchIdAcceptedStatus = touchIdAcceptedStatus;
		this.email = email;
		this.password = password;
	}

	/**
	 *  get Json Object of the data.
	 * @return value in json object.
	 */
    public String getDictonaryValue() {
		JSONObject json = new JSONObject();
		try
		{
			json.put("loginType", this.loginType);
			json.put("touchIdAcceptedStatus" ,this.touchIdAcceptedStatus);
			json.put("email", this.email);
			json.put("password", this.password);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Returns an empty string, not null, when building the JSON fails.
		return "";
	}
}
