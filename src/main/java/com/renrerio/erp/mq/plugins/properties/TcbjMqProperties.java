/*
 * Holds the MQ plugin settings that Spring binds from properties under the tcbj.jxc.mq.config
 * prefix and validates on binding, so a missing srcSystem stops the binding. Callers read the
 * cache time, source system name and a string-to-string URL mapping through the getters. The
 * equals, hashCode and toString methods cover all three fields, treating null the same way in
 * each.
 */
package com.renrerio.erp.mq.plugins.properties;

import java.util.Map;

import javax.validation.constraints.NotNull;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.validation.annotation.Validated;

@Validated
@ConfigurationProperties(prefix = "tcbj.jxc.mq.config")
public class TcbjMqProperties {
    /**
     * Defaults to 7200000 when the property is not configured; the setter also accepts null, which
     * the equality and hash code logic tolerate.
     */
    private Long cacheTime = 7200000L;

    @NotNull
    private String srcSystem;


    /**
     * Has no default, so it stays null when no mapping is configured.
     */
    private Map<String, String> systemUrlMapping;

    public TcbjMqProperties() {
    }

    public Long getCacheTime() {
        return this.cacheTime;
    }

    public String getSrcSystem() {
        return this.srcSystem;
    }

    public Map<String, String> getSystemUrlMapping() {
        return this.systemUrlMapping;
    }

    public void setCacheTime(Long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public void setSrcSystem(String srcSystem) {
        this.srcSystem = srcSystem;
    }

    public void setSystemUrlMapping(Map<String, String> systemUrlMapping) {
        this.systemUrlMapping = systemUrlMapping;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof TcbjMqProperties)) {
            return false;
        } else {
            TcbjMqProperties other = (TcbjMqProperties)o;
            // Asking the other object as well keeps equals symmetric when a subclass narrows
            // canEqual.
            if (!other.canEqual(this)) {
                return false;
            } else {
                Object this$cacheTime = this.getCacheTime();
                Object other$cacheTime = other.getCacheTime();
                if (this$cacheTime == null) {
                    if (other$cacheTime != null) {
                        return false;
                    }
                } else if (!this$cacheTime.equals(other$cacheTime)) {
                    return false;
                }

                Object this$srcSystem = this.getSrcSystem();
                Object other$srcSystem = other.getSrcSystem();
                if (this$srcSystem == null) {
                    if (other$srcSystem != null) {
                        return false;
                    }
                } else if (!this$srcSystem.equals(other$srcSystem)) {
                    return false;
                }

                Object this$systemUrlMapping = this.getSystemUrlMapping();
                Object other$systemUrlMapping = other.getSystemUrlMapping();
                if (this$systemUrlMapping == null) {
                    if (other$systemUrlMapping != null) {
                        return false;
                    }
                } else if (!this$systemUrlMapping.equals(other$systemUrlMapping)) {
                    return false;
                }

                return true;
            }
        }
    }

    protected boolean canEqual(Object other) {
        return other instanceof TcbjMqProperties;
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $cacheTime = this.getCacheTime();
        // Each field folds in as result*59 plus its hash, or 43 for null; with all three null this
        // gives 102, then 6061, then 357642.
        result = result * PRIME + ($cacheTime == null ? 43 : $cacheTime.hashCode());
        Object $srcSystem = this.getSrcSystem();
        result = result * PRIME + ($srcSystem == null ? 43 : $srcSystem.hashCode());
        Object $systemUrlMapping = this.getSystemUrlMapping();
        result = result * PRIME + ($systemUrlMapping == null ? 43 : $systemUrlMapping.hashCode());
        return result;
    }

    public String toString() {
        // Prints the map through its own toString, so every configured entry appears in the
        // output.
        return "TcbjMqProperties(cacheTime=" + this.getCacheTime() + ", srcSystem=" + this.getSrcSystem() + ", systemUrlMapping=" + this.getSystemUrlMapping() + ")";
    }
}
