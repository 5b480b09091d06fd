/*
 * Carries the details of a service click: user id, phone, email, car plate, a service tag, and a
 * statistics event, key and type. The constructor stores every field through the public setters,
 * and each field has a getter, so the object stays mutable after it is built. The two int
 * constants are the values meant for statisticsType.
 */
package cn.branonex.financial_v2.model.service.event;

import cn.branonex.financial_v2.service.tag.CarTypeMapper;

/**
 * 服务点击事件
 */
public class ServiceClickEvent {

	public static final int PHONE_CLICK_STATISTICS = 1;
	public static final int KEFU_CLICK_STATISTICS = 2;

	private String uid;// 用户的id
	private String phone;// 电话号码
	private String email;// 邮箱
	private String carNo;// 车牌号码
	private CarTypeMapper serviceTag;// 业务类型标识
	private String statisticsEvent;
	private String statisticsKey;
	private int statisticsType;// 处理类型 1-电话点击 2-客服点击

	/**
	 * Each argument is stored exactly as passed, with no checks, so null strings and any int type
	 * value are kept.
	 */
	public ServiceClickEvent(String uid, String phone, String email, String carNo,
	                         CarTypeMapper serviceTag, String statisticsEvent,String statisticsKey ,int statisticsType) {
		setUid(uid);
		setPhone(phone);
		setEmail(email);
		setCarNo(carNo);
		setServiceTag(serviceTag);
		setStatisticsEvent(statisticsEvent);
		setStatisticsKey(statisticsKey);
		setStatisticsType(statisticsType);
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public void setServiceTag(CarTypeMapper serviceTag) {
		this.serviceTag = serviceTag;
	}

	public void setStatisticsEvent(String statisticsEvent) {
		this.statisticsEvent = statisticsEvent;
	}

	public void setStatisticsKey(String statisticsKey){this.statisticsKey = statisticsKey;}

	public void setStatisticsType(int statisticsType) {
		this.statisticsType = statisticsType;
	}

	public String getEmail() {
		return email;
	}

	public String getUid() {
		return uid;
	}

	public String getPhone() {
		return phone;
	}

	public String getCarNo() {
		return carNo;
	}

	public CarTypeMapper getServiceTag() {
		return serviceTag;
	}

	public String getStatisticsEvent() {
		return statisticsEvent;
	}

	public String getStatisticsKey(){return statisticsKey;}

	public int getStatisticsType() {
		return statisticsType;
	}

}
