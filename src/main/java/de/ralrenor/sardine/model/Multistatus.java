package de.ralrenor.sardine.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of a multistatus reply; the description and paging elements are optional.
 */
@Root
public class Multistatus {
    /**
     * Inline means each response element sits directly under the root, with no wrapping list
     * element.
     */
    @ElementList(inline=true)
    protected List<Response> response;
    @Element(required=false)
    protected String responsedescription;
	@Element(required=false)
	protected Dividepage dividepage;

    /**
     * Gets the value of the response property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside this object.
     * This is why there is not a <CODE>set</CODE> method for the response property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResponse().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Response }
     * 
     * 
     */
    public List<Response> getResponse() {
        // Created on first use, so callers can add to it even when the reply had no responses.
        if (response == null) {
            response = new ArrayList<Response>();
        }
        return this.response;
    }

    /**
     * 获取responsedescription属性的值。
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getResponsedescription() {
        // Unlike the other getters, this one returns null when the element was absent.
        return responsedescription;
    }

    /**
     * 设置responsedescription属性的值。
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setResponsedescription(String value) {
        this.responsedescription = value;
    }

    /**
     * 获取dividepage属性的值。
     * 
     * @return
     *     possible object is
     *     {@link Dividepage }
     *     
     */
    public Dividepage getDividepage() {
        // A missing element is replaced by an empty Dividepage and kept, so paging getters return
        // empty strings instead of failing on null.
        if (dividepage == null) {
            dividepage = new Dividepage();
        }
        return dividepage;
    }

    /**
     * 设置dividepage属性的值。
     * 
     * @param dividepage
     *     allowed object is
     *     {@link Dividepage }
     *     
     */
    public void setDividepage(Dividepage dividepage) {
        this.dividepage = dividepage;
    }


}
