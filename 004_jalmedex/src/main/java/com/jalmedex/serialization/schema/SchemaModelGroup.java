/*
 * Base for model groups that hold child particles in order and work out whether the whole group
 * may be absent. Children arrive through addParticle, which appends or prepends and updates a
 * running "all children optional" flag. isOptional combines that flag with minOccurs and with an
 * optional base group. Subclasses process the base group's content before their own.
 */
package com.jalmedex.serialization.schema;

import java.util.ArrayList;
import java.util.List;

public abstract class SchemaModelGroup extends SchemaParticle {
    /**
     * Ordered children; serialization and deserialization visit them in list order.
     */
    protected List particleList;
    /**
     * Running AND of each added child's isOptional(); it starts true, so an empty group counts as
     * all-optional.
     */
    protected boolean allParticlesOptional;
    protected SchemaModelGroup baseModelGroup;

    protected SchemaModelGroup(SchemaRegistry registry, int flavor) {
        // A group has no name of its own and defaults to occurring exactly once (min 1, max 1).
        super(registry, flavor, null, 1, 1);
        this.particleList = new ArrayList(6);
        this.allParticlesOptional = true;
    }

    public void addParticle(SchemaParticle aParticle) throws SchemaException {
        this.addParticle(aParticle, true);
    }

    public void addParticleFirst(SchemaParticle aParticle) throws SchemaException {
        this.addParticle(aParticle, false);
    }

    protected void addParticle(SchemaParticle aParticle, boolean append) throws SchemaException {
        if (append) {
            this.particleList.add(aParticle);
        } else {
            this.particleList.add(0, aParticle);
        }
        // Evaluated once at add time, so a child whose optionality changes later is not reflected
        // here.
        this.allParticlesOptional = this.allParticlesOptional && aParticle.isOptional();
    }

    public List getParticleList() {
        return this.particleList;
    }

    public boolean isOptional() {
        // Example: minOccurs 1 with one required child gives false; minOccurs 0 gives true, unless
        // a base group is set and is itself required.
        return (this.baseModelGroup == null || this.baseModelGroup.isOptional()) && (this.minOccurs == 0 || this.allParticlesOptional);
    }

    public SchemaModelGroup getBaseModelGroup() {
        return this.baseModelGroup;
    }

    public void setBaseModelGroup(SchemaModelGroup baseModelGroup) throws SchemaException {
        this.baseModelGroup = baseModelGroup;
    }
}
