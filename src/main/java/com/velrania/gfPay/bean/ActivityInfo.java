/*
 * Plain holder for one published article: identifiers, title, summary, content, page metadata and
 * publisher details. All are strings with matching getters and setters and no validation.
 */
package com.velrania.gfPay.bean;

public class ActivityInfo {
	/**
	 * Every field starts null and only its setter changes it; getters return the stored reference
	 * as is.
	 */
	private String add_time;
	private String article_id;
	private String content;
	private String page_desc;
	private String page_keywords;
	private String page_title;
	private String publish_time;
	/**
	 * Kept beside publish_time as a separate string; nothing here derives one from the other.
	 */
	private String publish_time_format;
	private String publisher_id;
	private String publisher_name;
	/**
	 * Spelled summery, and the accessor names follow that spelling.
	 */
	private String summery;
	private String title;
	public String getAdd_time() {
		return add_time;
	}
	public String getArticle_id() {
		return article_id;
	}
	public String getContent() {
		return content;
	}
	public String getPage_desc() {
		return page_desc;
	}
	public String getPage_keywords() {
		return page_keywords;
	}
	public String getPage_title() {
		return page_title;
	}
	public String getPublish_time() {
		return publish_time;
	}
	public String getPublish_time_format() {
		return publish_time_format;
	}
	public String getPublisher_id() {
		return publisher_id;
	}
	public String getPublisher_name() {
		return publisher_name;
	}
	public String getSummery() {
		return summery;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Setters accept any string, including null or empty, without checks.
	 */
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public void setArticle_id(String article_id) {
		this.article_id = article_id;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setPage_desc(String page_desc) {
		this.page_desc = page_desc;
	}
	public void setPage_keywords(String page_keywords) {
		this.page_keywords = page_keywords;
	}
	public void setPage_title(String page_title) {
		this.page_title = page_title;
	}
	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}
	public void setPublish_time_format(String publish_time_format) {
		this.publish_time_format = publish_time_format;
	}
	public void setPublisher_id(String publisher_id) {
		this.publisher_id = publisher_id;
	}
	public void setPublisher_name(String publisher_name) {
		this.publisher_name = publisher_name;
	}
	public void setSummery(String summery) {
		this.summery = summery;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
}
