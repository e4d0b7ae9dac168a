package com.jalmedex.serialization.schema;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for model groups made up of a list of particles.
 */
public abstract class SchemaModelGroup extends SchemaParticle {
    private List particleList = new ArrayList(6);
    /**
     * This starts true, so a group with no particles counts as optional. Once a required particle
     * is added it stays false unless reset through setAllParticlesOptional.
     */
    private boolean allParticlesOptional = true;
    private SchemaModelGroup baseModelGroup;

    protected SchemaModelGroup(SchemaRegistry registry, int type) {
        // A model group always starts with minOccurs and maxOccurs of one.
        super(registry, type, 1, 1);
    }

    /**
     * Allow particles to be added to the Model Group.
     */
    public void addParticle(SchemaParticle aParticle)
        throws SchemaException
    {
        particleList.add(aParticle);
        allParticlesOptional = allParticlesOptional && aParticle.isOptional();
    }

    /**
     * Returns a list of the sub particles
     * that make up this Model Group.
     */
    public List getParticleList() {
        // The live list is returned. Particles added through it bypass the optional tracking in
        // addParticle.
        return particleList;
    }

    /**
     * Optional if the base group (if any) is optional and either this group
     * or all of its particles are optional.
     */
    public boolean isOptional() {
        return (baseModelGroup == null || baseModelGroup.isOptional()) &&
            (super.isOptional() || allParticlesOptional);
    }

    /**
     * Returns true if all the particles are optional.
     */
    protected boolean areAllParticlesOptional() {
        return allParticlesOptional;
    }

    protected void setAllParticlesOptional(boolean value) {
        this.allParticlesOptional = value;
    }

    public SchemaModelGroup getBaseModelGroup() {
        return baseModelGroup;
    }

    public void setBaseModelGroup(SchemaModelGroup modelGroup)
        throws SchemaException
    {
        this.baseModelGroup = modelGroup;
    }
}
