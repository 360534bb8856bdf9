package de.ralrenor.sardine.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * One response element of a multistatus reply: the entry's href and its properties, grouped in
 * propstat elements by the status the server gives each group.
 */
@Root
public class Response {
	@Element
	protected String href;
	@ElementList(inline=true, required=false)
	protected List<Propstat> propstat;

	public String getHref() {
		return href;
	}

	/**
	 * The properties of the group that was found (status 200, or no status given); a group the
	 * server reports missing is skipped. Never null.
	 */
	public Prop getProp() {
		if (propstat != null) {
			for (Propstat p : propstat) {
				if (p.prop != null && (p.status == null || p.status.contains(" 200"))) {
					return p.prop;
				}
			}
		}
		return new Prop();
	}

	@Root
	public static class Propstat {
		@Element(required=false)
		protected Prop prop;
		@Element(required=false)
		protected String status;
	}

	/** The live properties the listing reads; each is null when absent. */
	@Root
	public static class Prop {
		@Element(required=false)
		public String creationdate;
		@Element(required=false)
		public String getlastmodified;
		@Element(required=false)
		public String getcontentlength;
		@Element(required=false)
		public String getcontenttype;
		@Element(required=false)
		public String displayname;
		@Element(required=false)
		public Resourcetype resourcetype;

		public boolean isCollection() {
			return resourcetype != null && resourcetype.collection != null;
		}
	}

	/** A folder's resourcetype holds an empty collection element. */
	@Root
	public static class Resourcetype {
		@Element(required=false)
		protected Collection collection;
	}

	@Root
	public static class Collection {
	}
}
