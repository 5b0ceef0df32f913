/*
 * Keeps the signed-in session's user details and self-service authentication data as an
 * ActiveAndroid row in the localSession table. Callers fill the fields through the setters and
 * persist them through Model. toSession copies them into a network-layer Session object, and
 * isExpired compares the stored expiry with the current date.
 */
package com.zalrotia.sdk.db.model;

import androidx.annotation.NonNull;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.zalrotia.sdk.utils.DateUtilities;

import java.util.Date;

import restmodule.models.Session;

@Table(id = "_id", name = "localSession")
public class LocalSession extends Model
{
	/**
	 * Token for the main authentication, kept apart from selfServiceAuthToken.
	 */
	@Column(name = "authenticationToken")
	private String authenticationToken;
	@Column(name = "email")
	private String email;
	@Column(name = "firstName")
	private String firstName;
	@Column(name = "lastName")
	private String lastName;
	/**
	 * Expiry of the self-service auth data, read by isExpired.
	 */
	@Column(name = "selfServiceAuthExpiredAt")
	private Date selfServiceAuthExpiredAt;
	@Column(name = "selfServiceAuthId")
	private Integer selfServiceAuthId;
	@Column(name = "selfServiceAuthKey")
	private String selfServiceAuthKey;
	@Column(name = "selfServiceAuthToken")
	private String selfServiceAuthToken;
	/**
	 * Session id from the server, separate from the _id primary key that Model manages; toSession
	 * passes it on as the Session id.
	 */
	@Column(name = "sessionId")
	private Integer sessionId;

	/**
	 * @return The authenticationToken
	 */
	public String getAuthenticationToken()
	{
		return authenticationToken;
	}

	/**
	 * @return The email
	 */
	public String getEmail()
	{
		return email;
	}

	/**
	 * @return The firstName
	 */
	public String getFirstName()
	{
		return firstName;
	}

	/**
	 * @return The lastName
	 */
	public String getLastName()
	{
		return lastName;
	}

	/**
	 * @return The selfServiceAuthExpiredAt
	 */
	public Date getSelfServiceAuthExpiredAt()
	{
		return selfServiceAuthExpiredAt;
	}

	/**
	 * @return The selfServiceAuthId
	 */
	public Integer getSelfServiceAuthId()
	{
		return selfServiceAuthId;
	}

	/**
	 * @return The selfServiceAuthKey
	 */
	public String getSelfServiceAuthKey()
	{
		return selfServiceAuthKey;
	}

	/**
	 * @return The selfServiceAuthToken
	 */
	public String getSelfServiceAuthToken()
	{
		return selfServiceAuthToken;
	}

	/**
	 * @return The Id
	 */
	public Integer getSessionId()
	{
		return sessionId;
	}

	/**
	 * True only when the expiry is strictly before the current date from DateUtilities, so an
	 * expiry equal to now counts as valid. The expiry must be set before calling, since it is
	 * dereferenced without a check.
	 */
	public boolean isExpired()
	{
		return selfServiceAuthExpiredAt.before(DateUtilities.getCurrentDateAsDate());
	}

	/**
	 * @param authenticationToken The authenticationToken
	 */
	public void setAuthenticationToken(String authenticationToken)
	{
		this.authenticationToken = authenticationToken;
	}

	/**
	 * @param email The email
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}

	/**
	 * @param firstName The firstName
	 */
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	/**
	 * @param lastName The lastName
	 */
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	/**
	 * @param selfServiceAuthExpiredAt The selfServiceAuthExpiredAt
	 */
	public void setSelfServiceAuthExpiredAt(Date selfServiceAuthExpiredAt)
	{
		this.selfServiceAuthExpiredAt = selfServiceAuthExpiredAt;
	}

	/**
	 * @param selfServiceAuthId The selfServiceAuthId
	 */
	public void setSelfServiceAuthId(Integer selfServiceAuthId)
	{
		this.selfServiceAuthId = selfServiceAuthId;
	}

	/**
	 * @param selfServiceAuthKey The selfServiceAuthKey
	 */
	public void setSelfServiceAuthKey(String selfServiceAuthKey)
	{
		this.selfServiceAuthKey = selfServiceAuthKey;
	}

	/**
	 * @param selfServiceAuthToken The selfServiceAuthToken
	 */
	public void setSelfServiceAuthToken(String selfServiceAuthToken)
	{
		this.selfServiceAuthToken = selfServiceAuthToken;
	}

	/**
	 * @param id The Id
	 */
	public void setSessionId(Integer id)
	{
		this.sessionId = id;
	}

	/**
	 * Builds a fresh Session from the column fields without touching the database; the Model row
	 * id is not copied.
	 */
	@NonNull
	public Session toSession()
	{
		Session session = new Session();
		session.setId(this.sessionId);
		session.setFirstName(this.firstName);
		session.setLastName(this.lastName);
		session.setEmail(this.email);
		// The stored authenticationToken becomes the Session token.
		session.setToken(this.authenticationToken);
		session.setSelfServiceAuthId(this.selfServiceAuthId);
		session.setSelfServiceAuthKey(this.selfServiceAuthKey);
		session.setSelfServiceAuthToken(this.selfServiceAuthToken);
		session.setSelfServiceAuthExpiredAt(this.selfServiceAuthExpiredAt);
		return session;
	}

}
