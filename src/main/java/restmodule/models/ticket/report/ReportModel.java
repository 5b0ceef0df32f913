/*
 * Gson-mapped data for ticket reports: a report request's result with its download state,
 * questionnaire types made of units and options, and report settings. A unit decides whether it
 * shows from a map of option id to option, and a child unit shows only when one of its parent
 * options in that map is selected. Option selection flags and unit visibility are changed in place
 * by the unit's methods. Settings turns raw strings from the server into boolean checks, and turns
 * the logo path and size into display values.
 */
package restmodule.models.ticket.report;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import restmodule.models.BaseModel;
import restmodule.net.Rest;
import restmodule.net.wrappers.ReportWrapper;

public class ReportModel extends BaseModel {

	/**
	 * Result of a report request; content nests the download whose ready flag tells whether url
	 * can be fetched.
	 */
	public static class ReportResult {
		@SerializedName("id")
		public int resultId;
		@SerializedName("status")
		public String status;
		@SerializedName("content")
		public ResultContent content;
	}

	public static class ResultContent {
		@SerializedName("id")
		public int contentId;
		@SerializedName("content_type")
		public String contentType;
		@SerializedName("download")
		public Download download;
	}

	public static class Download {
		@SerializedName("url")
		public String url;
		@SerializedName("ready")
		public boolean isReady;
	}
	
	public static class Questionary {
		public static class Type {
			@SerializedName("id")
			public int typeId;
			@SerializedName("name")
			public String typeName;
			@SerializedName("questionnaire_units")
			public List<QuestionnaireUnit> units;
			@SerializedName("priority")
			public int priority;
		}
		
		public static class QuestionnaireUnit {
			@SerializedName("id")
			public int unitId;
			@SerializedName("name")
			public String unitName;
			@SerializedName("priority")
			public int priority;
			@SerializedName("required")
			public boolean isRequired;
			@SerializedName("question_type")
			public String questionType;
			@SerializedName("type")
			public String unitType;
			@SerializedName("parent_options_ids")
			public List<Integer> parentOptionsIds;

			@SerializedName("options")
			public List<Options> options;
			@SerializedName("answer")
			public ReportWrapper.ReportAnswers answer;
			/**
			 * Visibility state with no serialized name; it is recomputed by updateShowing, so call
			 * that after any option selection changes.
			 */
			private boolean isShowing;




			/**
			 * Does nothing when there is no answer; option selection flags are left as they are,
			 * see dismissAllSelectedOptions.
			 */
			public void clearContent() {
				if (answer != null)
					answer.content = null;
			}

			@NonNull
			public List<Options> getOptionsSortedWithOther() {
				List<Options> optionsList = new ArrayList<>();

				if (isOptionsExist() == false)
					return optionsList;

				for (Options option : options) {
					if (!option.isOther)
						optionsList.add(option);
				}
				for (Options option : options) {
					if (option.isOther)
						optionsList.add(option);
				}
				return optionsList;
			}

			/**
			 * True only when a single option is both selected and marked as other; a selected
			 * plain option plus an unselected other gives false.
			 */
			public boolean hasSelectedOtherOption() {
				if (isOptionsExist() == false) return false;
				for (Options option : options) {
					if (option.isSelected && option.isOther)
						return true;
				}
				return false;
			}

			public boolean hasSelectedOption() {
				if (isOptionsExist() == false) return false;
				for (Options option : options) {
					if (option.isSelected)
						return true;
				}
				return false;
			}

			/**
			 * Clears only the selection flags; the answer content is cleared separately by
			 * clearContent.
			 */
			public void dismissAllSelectedOptions() {
				if (isOptionsExist() == false) return;
				for (Options option : options) {
					if (option.isSelected == true) {
						option.isSelected = false;
					}
				}
			}


			/**
			 * Needs a non-empty option list, so a Dropdown unit without options is not a dropdown
			 * here.
			 */
			public boolean isDropdown() {
				return isOptionsExist() && Objects.equal("Dropdown", questionType);
			}

			public boolean isCheckbox() {
				return isOptionsExist() && Objects.equal("Checkbox", questionType);
			}


			/*
			 Note: a unit counts as text if its question type is Text,
			 or if it is neither a checkbox nor a dropdown.
			 */
			public boolean isText() {
				final boolean isTextType = Objects.equal("Text", questionType);
				// Because of this fallback, a Dropdown or Checkbox unit with no options counts as
				// text.
				return isTextType || !isCheckbox() && !isDropdown();
			}

			public boolean isHeading() {
				return Objects.equal("Heading", unitType);
			}

			public boolean isQuestion() {
				return Objects.equal("Question", unitType);
			}



			/**
			 * A unit is a child when it lists at least one parent option id; visibility then
			 * depends on isAnyParentOptionActivated.
			 */
			public boolean isChild() {
				return parentOptionsIds != null && parentOptionsIds.size() > 0;
			}

			public boolean isOptionsExist() {
				return options != null && options.size() > 0;
			}


			@Nullable
			public String getAnswerContentWithoutOptionsText() {
				// answer must be non-null here, because answer.content is read with no null check;
				// empty content or a unit with no options returns the content unchanged.
				if (TextUtils.isEmpty(answer.content) || isOptionsExist() == false)
					return answer.content;

				String answerContentWithoutOptionContent = answer.content;
				// Each occurrence of each option name is removed, including inside the free text.
				// Example with options Yes and Other: "Yes; Other: broken pipe" becomes "; :
				// broken pipe", then " : broken pipe", then "  broken pipe", and finally "broken
				// pipe".
				for (Options option : options) {
					String optionStringContent = option.optionName;
					if (answerContentWithoutOptionContent.contains(optionStringContent))
						answerContentWithoutOptionContent = answerContentWithoutOptionContent.replace(optionStringContent, "");
				}

				// Every ';' and ':' anywhere in the text is dropped; after that only leading
				// spaces are stripped, so trailing spaces stay.
				if (answerContentWithoutOptionContent.contains(";"))
					while (answerContentWithoutOptionContent.contains(";"))
						answerContentWithoutOptionContent = answerContentWithoutOptionContent.replace(";", "");

				if (answerContentWithoutOptionContent.contains(":"))
					while (answerContentWithoutOptionContent.contains(":"))
						answerContentWithoutOptionContent = answerContentWithoutOptionContent.replace(":", "");

				if (answerContentWithoutOptionContent.startsWith(" "))
					while (answerContentWithoutOptionContent.startsWith(" "))
						answerContentWithoutOptionContent = answerContentWithoutOptionContent.replaceFirst(" ", "");


				return answerContentWithoutOptionContent;
			}

			@Nullable
			public Options getFirstSelectedOption() {
				if (isOptionsExist() == false)
					return null;

				for (Options option : options) {
					if (option.isSelected)
						return option;
				}

				return null;
			}

			public void setIsShowing(boolean isShowing) {
				this.isShowing = isShowing;
			}

			public boolean isShowing() {
				return isShowing;
			}

			public void updateShowing(Map<Integer, Options> optionsMap) {
				// Order matters: the unit starts visible, a child then takes its parents' state,
				// and a unit whose id is Integer.MAX_VALUE is always hidden, whatever the other
				// checks gave.
				setIsShowing(true);
				if (this.isChild())
					setIsShowing(isAnyParentOptionActivated(optionsMap));

				if (this.unitId == Integer.MAX_VALUE) {
					setIsShowing(false);
				}
			}

			public boolean isAnyParentOptionActivated(Map<Integer, Options> allOptionsMap) {
				// A null or empty map, or a unit that is not a child, counts as activated, so
				// every unit shows when no options are known.
				if (allOptionsMap == null || allOptionsMap.size() == 0)
					return true;
				else if (this.isChild() == false)
					return true;

				Options parentOption;
				// Parent ids missing from the map are skipped. For example, with parents [5, 7]
				// and only option 7 in the map and selected, the result is true; if 7 is
				// unselected, the result is false.
				for (Integer optionId : parentOptionsIds) {
					parentOption = allOptionsMap.get(optionId);
					if (parentOption != null && parentOption.isSelected)
						return true;
				}

				return false;
			}

			@NonNull
			public String[] getOptionsAsString() {
				List<String> optionsList = new ArrayList<>();
				if (isOptionsExist() == true)
					for (Options option : options) {
						String optionString = option.optionName;
						if (TextUtils.isEmpty(optionString) == false)
							optionsList.add(optionString);
					}
				return optionsList.toArray(new String[optionsList.size()]);
			}
		}
	}

	public static class Options {
		@SerializedName("id")
		public int optionId;
		@SerializedName("name")
		public String optionName;
		@SerializedName("other")
		public boolean isOther;

		/**
		 * Selection state, toggled locally by the unit methods and read by visibility checks
		 * through the options map.
		 */
		public boolean isSelected;



	}
	
	/**
	 * Report settings with private fields behind accessors; the derived checks compare raw strings
	 * exactly and are case-sensitive, so null gives false.
	 */
	public static class Settings {

		@SerializedName("photos_order")
		private List<String> photosOrder;
		@SerializedName("photos_sorting_type")
		private String photosSortingType;
		@SerializedName("id")
		private int settingId;
		@SerializedName("enabled")
		private boolean isReportEnabled;
		@SerializedName("ticket_report_types")
		private List<Questionary.Type> typeList;
		@SerializedName("custom_report_format")
		private String customReportFormat;
		@SerializedName("custom_report_mode")
		private String customReportMode;
		@SerializedName("tenant_details")
		private boolean isTenantDetailsEnabled;

		@SerializedName("report_logo")
		private String reportLogoUrl;
		@SerializedName("logo_size_width")
		private int logoWidth;
		@SerializedName("logo_size_height")
		private int logoHeight;


		@SerializedName("pdf_end_message")
		private String pdfEndMessage;





		
		public List<String> getPhotosOrder() {
			return photosOrder;
		}
		public void setPhotosOrder(List<String> photosOrder) {
			this.photosOrder = photosOrder;
		}
		public String getPhotosSortingType() {
			return photosSortingType;
		}
		public void setPhotosSortingType(String photosSortingType) {
			this.photosSortingType = photosSortingType;
		}
		public int getSettingId() {
			return settingId;
		}
		public void setSettingId(int settingId) {
			this.settingId = settingId;
		}
		public boolean isReportEnabled() {
			return isReportEnabled;
		}
		public void setReportEnabled(boolean isReportEnabled) {
			this.isReportEnabled = isReportEnabled;
		}
		public List<Questionary.Type> getTypeList() {
			return typeList;
		}
		public void setTypeList(List<Questionary.Type> typeList) {
			this.typeList = typeList;
		}
		public String getCustomReportFormat() {
			return customReportFormat;
		}
		public void setCustomReportFormat(String customReportFormat) {
			this.customReportFormat = customReportFormat;
		}
		public boolean isTenantDetailsEnabled() {
			return isTenantDetailsEnabled;
		}
		public void setTenantDetailsEnabled(boolean isTenantDetailsEnabled) {
			this.isTenantDetailsEnabled = isTenantDetailsEnabled;
		}



		public boolean isSortingDisabled() {
			return Objects.equal("disabled", photosSortingType);
		}

		public boolean isPdfReportFormatEnabled() {
			return Objects.equal("pdf", customReportFormat);
		}


		public boolean isOfflineModeEnabled() {
			return Objects.equal("offline", customReportMode);
		}


		public String getCustomReportMode() {
			return customReportMode;
		}

		public void setCustomReportMode(String customReportMode) {
			this.customReportMode = customReportMode;
		}

		/**
		 * A null or empty path is returned as it is; otherwise the path is appended to the REST
		 * endpoint after "/api", so "/logo.png" becomes endpoint + "/api/logo.png".
		 */
		public String getReportLogoUrl() {
			if (TextUtils.isEmpty(reportLogoUrl))
				return reportLogoUrl;
			return Rest.getEndPoint() + "/api" + reportLogoUrl;
		}

		public void setReportLogoUrl(String reportLogoUrl) {
			this.reportLogoUrl = reportLogoUrl;
		}

		/**
		 * A non-positive width gives 0. Otherwise the width is clamped to 24..120, cut by 30% and
		 * rounded up: 100 gives 70, 10 gives 24 and then 17 (from 16.8), and 200 gives 120 and
		 * then 84.
		 */
		public int getLogoWidth() {
			if (logoWidth <= 0)
				return 0;
			float logoAsFloat = logoWidth;
			if (logoAsFloat > 24 && logoAsFloat < 120) {
				// all ok
			} else if (logoAsFloat <= 24)
				logoAsFloat = 24;
			else if (logoAsFloat >= 120)
				logoAsFloat = 120;

			final float percentDeduce = (30.0f);
			return (int) Math.ceil(logoAsFloat - (logoAsFloat / 100.0f * percentDeduce));
		}

		public void setLogoWidth(int logoWidth) {
			this.logoWidth = logoWidth;
		}

		public int getLogoHeight() {
			// Same rule as getLogoWidth, applied to the height: a non-positive value gives 0, and
			// 50 gives 35.
			if (logoHeight <= 0)
				return 0;
			float logoAsFloat = logoHeight;
			if (logoAsFloat > 24 && logoAsFloat < 120) {
				// all ok
			} else if (logoAsFloat <= 24)
				logoAsFloat = 24;
			else if (logoAsFloat >= 120)
				logoAsFloat = 120;

			final float percentDeduce = (30.0f);
			return (int) Math.ceil(logoAsFloat - (logoAsFloat / 100.0f * percentDeduce));
		}

		public void setLogoHeight(int logoHeight) {
			this.logoHeight = logoHeight;
		}

		public String getPdfEndMessage() {
			return pdfEndMessage;
		}

		public void setPdfEndMessage(String pdfEndMessage) {
			this.pdfEndMessage = pdfEndMessage;
		}
	}


}
