package com.obsalio.mobile;

import com.obsalio.mobile.util.StringUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the push notification object that will be send via {@link ObsalioPushSender}. User can specify
 * the push message content and optional custom data with this object and send it to devices over
 * Obsalio servers by {@link ObsalioPushSender#sendPushNotification(ObsalioPushObject)}
 */
public class ObsalioPushObject {

	private String title;
	private String message;

	private Date createDate;
	private Map<String, String> customData = new HashMap<String, String>();

	private String notificationId;
	private NotificationType pushType;
	
	private Date sendDate;
	
	private PushStatus pushStatus;

  	private boolean isBackgroundPush;

  	private Map<String, String> eventCustomData = new HashMap<String, String>();

	private String category;
	private String logoUrl;
	
	public enum PushStatus{
		READ ,NEW, DELETED
	}
	
	/**
	 * This enumeration holds notification type.
	 */
	public enum NotificationType{
		RICH, STANDARD, URLPUSH, INTERACTIVE;
	}
    
    public boolean isBackgroundPush() {
		return isBackgroundPush;
	}

	public void setBackgroundPush(boolean isBackgroundPush) {
		this.isBackgroundPush = isBackgroundPush;
	}
	
    /**
     * Gets the message content of the push notification
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message content of the push notification.
     * @return self
     */
    public ObsalioPushObject setMessage(String message){
    	this.message = message;
    	return this;
    }    

    /**
     * Gets the creation date of the push notification.
     */
    public Date getCreateDate() {
        return createDate;
    }

    protected void setCreateDate(Date createDate){
    	this.createDate = createDate;
    }
    

    /**
     * Gets all the custom data holded in a dictionary
     */
    public Map<String, String> getCustomData() {
        return customData;
    }

    /**
     * Sets the custom data of the push notification.
     * @return self
     */
    public ObsalioPushObject setCustomData(Map<String, String> customData){
    	this.customData = customData;
    	return this;
    }   
    
    /**
     * Puts custom data for specified key.
     * @param key Custom data's key 
     * @param value Custom data's value
     * @return self
     */
    public ObsalioPushObject putCustomData(String key, String value){
    	if(StringUtils.isNotBlank(key) && customData!=null){
    		customData.put(key, value);
    	}
    	return this;
    }  
   
    /**
     * Gets notification id
     * @return notification id
     */
    public String getNotificationId() {
		return notificationId;
	}
    
    protected ObsalioPushObject setNotificationId(String notificationId){
    	this.notificationId = notificationId;
    	return this;
    }
    
    /**
     * Gets notificationType 
     * @return notification type
     */
    public NotificationType getPushType() {
    	return pushType;
	}
    
    protected ObsalioPushObject setPushType(NotificationType notificationType){
    	this.pushType = notificationType;
    	return this;
    }
    
    
    /**
     * Gets the title of the notification
     * @return title
     */
	public String getTitle() {
		return title;
	}

	/**
	 * Sets the title of the notification
	 * @param title
	 * @return self
	 */
	public ObsalioPushObject setTitle(String title) {
		this.title = title;
		return this;
	}
	
    public PushStatus getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(PushStatus pushStatus) {
		this.pushStatus = pushStatus;
	}
	
    public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}

	public Map<String, String> getEventCustomData() {
		return eventCustomData;
	}

	public void setEventCustomData(Map<String, String> eventCustomData) {
		this.eventCustomData = eventCustomData;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

}
