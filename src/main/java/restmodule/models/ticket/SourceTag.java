/*
 * Gson-mapped tag with an id, name and type, converted to and from JSON through the gson instance
 * inherited from BaseModel; getSourceTagOrTenantId combines type and id into one key string.
 */
package restmodule.models.ticket;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import restmodule.models.BaseModel;

@SuppressWarnings("unused")
public class SourceTag extends BaseModel {
	@Expose
	@SerializedName("id")
	private Integer id   = null;
	@Expose
	@SerializedName("name")
	private String  name = "";
	@Expose
	@SerializedName("type")
	private String  type = "";

	public static SourceTag fromJSON(String jsonString) {
		Type tagType = new TypeToken<SourceTag>() {}.getType();
		return gson.fromJson(jsonString, tagType);
	}

	public static String toJSON(SourceTag sourceTag) {
		Type sourceTagType = new TypeToken<SourceTag>() {}.getType();
		return gson.toJson(sourceTag, sourceTagType);
	}

	/**
	 * @return The id
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Joins type and id with an underscore only when both are present, e.g. type "src" and id 7
	 * give "src_7", id alone gives "7"; a null or empty type counts as absent, and if neither is
	 * set it returns null rather than an empty string.
	 */
	public String getSourceTagOrTenantId() {
		StringBuilder paramBuilder = new StringBuilder();
		if (!TextUtils.isEmpty(type)) {
			paramBuilder.append(type);
		}
		if (!TextUtils.isEmpty(type) && id != null) {
			paramBuilder.append("_");
		}
		if (id != null) {
			paramBuilder.append(String.valueOf(id));
		}
		return paramBuilder.length() > 0 ? paramBuilder.toString() : null;
	}

	/**
	 * @return The type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param id The id
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * @param name The name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param type The type
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// Returns the name, which is "" until setName changes it.
		return name;
	}
}
