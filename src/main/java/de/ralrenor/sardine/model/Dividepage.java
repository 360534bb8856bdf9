package de.ralrenor.sardine.model;

import org.simpleframework.xml.Element;

/**
 * Paging info taken from an optional dividepage element; either field may be absent.
 */
public class Dividepage {
    @Element(required=false)
    protected String current_page;
    @Element(required=false)
    protected String total_page;

    /**
     * 获取current_page属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCurrent_page() {
        // A missing value is replaced by an empty string and kept, so this getter never returns
        // null.
        if (current_page == null) {
            current_page = new String();
        }
        return current_page;
    }

    /**
     * 设置current_page属性的值。
     * 
     * @param current_page
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCurrent_page(String current_page) {
        this.current_page = current_page;
    }

    /**
     * 获取total_page属性的值。
     *
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTotal_page() {
        // Same as current_page: an absent value becomes an empty string.
        if (total_page == null) {
            total_page = new String();
        }
        return total_page;
    }

    /**
     * 设置total_page属性的值。
     *
     * @param total_page
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTotal_page(String total_page) {
        this.total_page = total_page;
    }
}
