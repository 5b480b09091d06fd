/*
 * Defines the table names and column names for service rows, together with a Parcelable creator
 * that rebuilds a model from a parcel. DA_COLUMNS gathers most of the column-name constants into
 * one projection array. The creator reads the inherited NewsCateModel fields back into a new
 * CarServiceModel.
 */
package cn.branonex.financial_v2.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.branonex.financial_v2.model.tools.NewsCateModel;

public class CarServiceModel extends NewsCateModel {

    /**
     * Two table names share the column constants below: one for loan services and one for general
     * services.
     */
    public static final String TABLE_NAME_LOAN = "service_loan";
    public static final String TABLE_NAME = "service";
	public static final String SER_ID = "ser_id";
	public static final String SER_KEY = "ser_key";
	public static final String SER_CMD = "cmd";
	public static final String SER_NAME = "name";
	public static final String SER_ICON = "icon";
	public static final String SER_ENABLE = "enabled";
	public static final String SER_DESCRIPTION = "description";

	public static final String SER_BADGE = "badge";
	public static final String SER_JS = "js_text";
	public static final String SER_IS_NEW = "is_new";
	public static final String SER_VIEW_TYPE = "view_id";
	public static final String SER_NEED_BADGE = "need_badge";
	public static final String SER_T_ORDER = "t_order";
	public static final String SER_GIFT_CODE = "gift_code";
	public static final String SER_TITLE_COLOR = "title_color";
	public static final String SER_RULE_CODE = "rule_code";
	public static final String SER_RULE_TYPE = "rule_type";
	public static final String SER_RULE_ICON = "rule_icon";
	public static final String SER_BADGE_TEXT = "badge_text";
	public static final String SER_PRIORITY_TEXT = "priority_text";

	public static final String[] DA_COLUMNS = {
			SER_ID,
			SER_KEY,
			SER_NAME,
			SER_CMD,
			SER_ICON,
			SER_ENABLE,
			SER_DESCRIPTION,
			SER_BADGE,
			SER_JS,
			SER_IS_NEW,
			SER_VIEW_TYPE,
			SER_NEED_BADGE,
			SER_GIFT_CODE,
			SER_TITLE_COLOR,
			SER_RULE_CODE,
			SER_RULE_TYPE,
			SER_RULE_ICON,
			SER_BADGE_TEXT,
			SER_PRIORITY_TEXT
	};

	/**
	 * Typed on NewsCateModel, so callers get the base type even though each instance built here is
	 * a CarServiceModel.
	 */
	public static final Parcelable.Creator<NewsCateModel> CREATOR = new Parcelable.Creator<NewsCateModel>() {

		@Override
		public NewsCateModel createFromParcel(Parcel source) {
			// The reads below follow a fixed order of strings and ints. Parcel values are
			// positional, so this order must match the order the fields were written, or every
			// later field will shift.
			CarServiceModel model = new CarServiceModel();
			model.name = source.readString();
			model.enabled = source.readInt();
			model.icon = source.readString();
			model.badge = source.readInt();
			model.is_new = source.readInt();
			model.cmd = source.readString();
			model.is_banner = source.readInt();
			model.version = source.readInt();
			model.title = source.readString();
			model.key = source.readString();
			model.seq = source.readInt();
			model.need_badge = source.readInt();
			model.jtexts = source.readString();
			model.gift_code = source.readString();
			model.ruleCode = source.readString();
			model.ruleType = source.readString();
			model.ruleIcon = source.readString();
			model.badgeText = source.readString();
			model.priority_text = source.readString();
			return model;
		}

		@Override
		public NewsCateModel[] newArray(int size) {
			// The array is only allocated. Every slot starts as null until the caller fills it.
			return new NewsCateModel[size];
		}
	};
	

}
