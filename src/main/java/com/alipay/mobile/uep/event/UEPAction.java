/*
 * Abstract base for user actions on a widget, adding a widget token, an entity id and the element
 * path to the fields of UEPBehavior. Values come either from a Builder, whose fluent setters
 * return the concrete builder type, or from a Parcel. The Parcel constructor reads xPath,
 * entityId, then target after the superclass fields, which mirrors the order writeToParcel writes
 * them.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.utils.UEPUtils;

/**
 * User Behavior
 *
 */
@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public abstract class UEPAction extends UEPBehavior {

    /** the token of widget */
    protected String target;

    protected String entityId;

	/**
	 * The element path
	 */
	protected String xPath;

    public String getxPath() {
        return xPath;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        // Only target and entityId are appended after the superclass text; xPath does not appear
        // in it.
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append(", target='").append(target).append('\'');
        sb.append(", entityId='").append(entityId).append('\'');
        return sb.toString();
    }

    @Override
    public boolean verify() {
        // An empty or null xPath fails first, then an empty or null target; only when both are
        // present does the superclass check decide, and only the first failure is logged.
        if (TextUtils.isEmpty(xPath)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "xpath is empty");
        } else if (TextUtils.isEmpty(target)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "target is empty");
        } else {
            return super.verify();
        }
        return false;
    }

    protected UEPAction() {}

    /**
     * These reads start where super(in) stopped, so their order must stay matched with
     * writeToParcel or every later field shifts.
     */
    protected UEPAction(Parcel in) {
        super(in);
        xPath = in.readString();
        entityId = in.readString();
        target = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(xPath);
        dest.writeString(entityId);
        dest.writeString(target);
    }

    protected UEPAction(Builder builder) {
    	super(builder);
    	xPath = builder.xPath;
    	entityId = builder.entityId;
    	target = builder.target;
    }

    /**
     * Builder for UEPAction.
     *
     * @param <T>
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public static abstract class Builder<T extends Builder<T>> extends UEPBehavior.Builder<T> {

        private String entityId;

		/** the token of widget */
		private String target;

		/**
		 * The path of target
		 */
		private String xPath;


        public Builder(long timestamp, String type) {
            super(timestamp, type);
        }

        /**
         * Copies the three action fields from an existing action so a modified copy can be built;
         * the superclass copy handles the remaining fields.
         */
        public Builder(UEPAction of) {
        	super(of);
            this.xPath = of.getxPath();
            this.entityId = of.getEntityId();
            this.target = of.target;
        }
        
        public T target(View target) {
            // Stores the token produced by UEPUtils.genToken for the view, not a reference to the
            // view itself.
            this.target = UEPUtils.genToken(target);
            // Unchecked cast that is correct only when T is the concrete subclass builder, as the
            // bound T extends Builder<T> expects.
            return (T) this;
        }

        public T target(String target) {
        	this.target = target;
            return (T) this;
        }
        public T xPath(String xPath) {
            this.xPath = xPath;
            return (T) this;
        }
        public T entityId(String val) {
        	this.entityId = val;
        	return (T) this;
        }

    }

}
