/*
 * Holds the seven string fields of an actor search request as a serializable bean. The fields are
 * filled either through the all-argument constructor or through the lowercase-named setters, and
 * read back through the matching getters. AmazonSearchBindingClientFactory maps this class to the
 * SOAP type name ActorRequest, and AmazonSearchBindingClient.ActorSearchRequest takes it as its
 * argument.
 */
package cmcg.piranha;

import java.io.Serializable;

public class ActorRequest
	implements Serializable
{
	private String actor;

	private String page;

	private String mode;

	private String tag;

	private String type;

	private String devtag;

	private String version;

	/**
	 * The no-argument constructor leaves all seven fields null until the setters run.
	 */
	public ActorRequest() {}

	public ActorRequest(
			String actor, String page, String mode, String tag, String type, String devtag, String version)
	{
		this.actor=actor;
		this.page=page;
		this.mode=mode;
		this.tag=tag;
		this.type=type;
		this.devtag=devtag;
		this.version=version;
	}

	public void setactor(String actor)
	{
		this.actor=actor;
	}

	public String getactor()
	{
		return this.actor;
	}

	public void setpage(String page)
	{
		this.page=page;
	}

	public String getpage()
	{
		return this.page;
	}

	public void setmode(String mode)
	{
		this.mode=mode;
	}

	public String getmode()
	{
		return this.mode;
	}

	public void settag(String tag)
	{
		this.tag=tag;
	}

	public String gettag()
	{
		return this.tag;
	}

	public void settype(String type)
	{
		this.type=type;
	}

	public String gettype()
	{
		return this.type;
	}

	public void setdevtag(String devtag)
	{
		this.devtag=devtag;
	}

	public String getdevtag()
	{
		return this.devtag;
	}

	public void setversion(String version)
	{
		this.version=version;
	}

	public String getversion()
	{
		return this.version;
	}
}
