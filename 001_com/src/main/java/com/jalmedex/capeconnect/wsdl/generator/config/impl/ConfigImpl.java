/*
 * Holds the settings for one WSDL generation run: its name, its namespaces, its output file, the
 * component to expose, its generation properties and its output locations. Several getters fill in
 * missing values from other settings and keep the result in the field. The target and schema
 * namespaces are built from the properties' base URI and the name. The file name comes from the
 * name, and the ws-application file comes from the output directory. Once cached, these values do
 * not follow later changes, so set the name and properties before the first read.
 */
package com.jalmedex.capeconnect.wsdl.generator.config.impl;

import com.jalmedex.capeconnect.wsdl.generator.config.ClassComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.Component;
import com.jalmedex.capeconnect.wsdl.generator.config.Config;
import com.jalmedex.capeconnect.wsdl.generator.config.ConfigFactory;
import com.jalmedex.capeconnect.wsdl.generator.config.CorbaComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.EjbComponent;
import com.jalmedex.capeconnect.wsdl.generator.config.GenerationProperties;

import java.io.File;
import java.io.IOException;

public class ConfigImpl implements Config
{
	private String				name;
	private String				targetNamespace;
	private String				schemaNamespace;
	private String				filename;
	private Component			component;
    /**
     * Records which setComponent overload stored the component. It is reset to NONE whenever a
     * null component is passed.
     */
    private int                 componentType = Config.NONE;
	private GenerationProperties	properties;
	private File				wsapp;
	private File				outDir;
	private String				comment;
	private File				licensesFolder;

	public File getLicensesFolder()
	{
		return licensesFolder;
	}
	public void setLicensesFolder( final File folder )
	throws IllegalArgumentException
	{
	    // A null folder clears the setting without any checks. A non-null folder must already
	    // exist and must be a directory.
	    if( null != folder ) {
	        if( !folder.exists() ) {
	            throw new IllegalArgumentException( folder +" does not exist." );
	        } else if( !folder.isDirectory() ) {
	            throw new IllegalArgumentException( folder +" exists but is not a directory." );
	        }
	    }
	    licensesFolder = folder;
	}

	public String getName()
	{
		return name;
	}
	public void setName( String name )
	{
        // A null name is allowed. A name with a space is rejected because the name is spliced into
        // the namespace URIs and the default file name.
        if( name != null && name.indexOf( ' ' ) != -1 ) {
            throw new IllegalArgumentException( "Name cannot have spaces." );
        }
		this.name = name;
	}

	public String getTargetNamespace()
	{
		// The namespace is computed once and cached. If the base URI is null, null is returned and
		// the next call tries again. Example: base "a/b" and name "Foo" give "a/b/Foo.wsdl", and
		// base "a/b/" gives the same, because no second slash is added.
		if( targetNamespace == null )
		{
			String baseUri = getProperties().getBaseUri();
			if( baseUri != null )
			{
				targetNamespace =	baseUri +
									( baseUri.endsWith( "/" ) ? "" : "/" ) +
									getName() +
									".wsdl";
			}
		}

		return targetNamespace;
	}
	public void setTargetNamespace( final String namespace )
	{
		this.targetNamespace = namespace;
	}

	public String getSchemaNamespace()
	{
		if( schemaNamespace == null )
		{
			// This follows the same rules as the target namespace but ends in ".xsd", so base
			// "a/b" and name "Foo" give "a/b/Foo.xsd".
			String baseUri = getProperties().getBaseUri();
			if( baseUri != null )
			{
				schemaNamespace =	baseUri +
									( baseUri.endsWith( "/" ) ? "" : "/" ) +
									getName() +
									".xsd";
			}
		}

		return schemaNamespace;
	}
	public void setSchemaNamespace( final String ns )
	{
		schemaNamespace = ns;
	}

    public int getComponentType()
    {
        return componentType;
    }
	public void setComponent( final ClassComponent component )
	{
		this.component = component;
        this.componentType = ( component == null ? Config.NONE : Config.CLASS );
	}
	public void setComponent( final EjbComponent component )
	{
		this.component = component;
        this.componentType = ( component == null ? Config.NONE : Config.EJB );
	}
	public void setComponent( final CorbaComponent component )
	{
		this.component = component;
        this.componentType = ( component == null ? Config.NONE : Config.CORBA );
	}
	public Component getComponent()
	{
		return component;
	}

	public GenerationProperties getProperties()
	{
		// The properties are created through ConfigFactory on first access when none were set.
		if( properties == null )
			properties = ConfigFactory.createGenerationProperties();
		return properties;
	}
	public void setProperties( final GenerationProperties props )
	{
		properties = props;
	}

	public String getComment()
	{
		return comment;
	}
	public void setComment( final String comment )
	{
		this.comment = comment;
	}

	public String getFileName()
	{
		// The default is the name plus ".wsdl", and it is cached after the first call.
		if( filename == null )
			filename = getName() + ".wsdl";
        return filename;
	}
	public void setFileName( String name )
	{
		// Any dot counts as an extension. "svc" becomes "svc.wsdl", while "svc.xml" and "my.svc"
		// are kept as they are.
		final int dot = name.indexOf( '.' );
		if( dot == -1 )
			name += ".wsdl";
		filename = name;
	}

	public File getWsApplication()
	{
		// With no explicit file, this falls back to the output directory. Any directory resolves
		// to ws-application.xml inside it, so by default the result is ws-application.xml in the
		// JVM working directory.
		File wsapplication = wsapp;
		if( wsapplication == null )
			wsapplication = getOutputDirectory();
		if( wsapplication.isDirectory() ) {
			wsapplication = new File( wsapplication.getAbsolutePath(), "ws-application.xml" );
		}
		return wsapplication;
	}
	public void setWsApplication( final File wsapp )
	throws java.io.IOException
	{
		// Only the last path element is checked for spaces. A directory argument is stored as the
		// ws-application.xml file inside it.
		if( wsapp.getName().indexOf( ' ' ) != -1 ) {
			throw new IllegalArgumentException( "File name cannot have spaces." );
		}
		this.wsapp = wsapp.isDirectory() ? new File( wsapp, "ws-application.xml" ) : wsapp;
	}

	public File getOutputDirectory()
	{
		if( outDir == null )
			outDir = new File( System.getProperty( "user.dir" ) );
		return outDir;
	}
	public void setOutputDirectory( final File dir )
	throws IllegalArgumentException
	{
	    // A null directory is ignored and keeps the previous value. A missing directory is created
	    // with mkdirs, and a failure to create it raises IllegalArgumentException.
	    if( null != dir ) {
	        if( dir.exists() ) {
	            if( !dir.isDirectory() ) {
	                throw new IllegalArgumentException( dir +" exists but is not a directory." );
	            }
	        } else if( !dir.mkdirs() ) {
	            throw new IllegalArgumentException( "Cannot create the directory: "+ dir );
	        }
	        outDir = dir;
	    }
	}
}
