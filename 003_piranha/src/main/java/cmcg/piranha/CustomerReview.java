/*
 * Serializable record of one customer review, holding rating, summary and comment text as strings.
 * The rating is a String, so any numeric use needs parsing by the caller.
 */
package cmcg.piranha;

import java.io.Serializable;

public class CustomerReview implements Serializable {
	private String Rating;
	private String Summary;
	private String Comment;

	public CustomerReview() {
	}
	public CustomerReview(String Rating, String Summary, String Comment) {
		this.Rating=Rating;
		this.Summary=Summary;
		this.Comment=Comment;
	}
	public void setRating(String Rating) {
		this.Rating=Rating;
	}
	public String getRating() {
		return this.Rating;
	}
	public void setSummary(String Summary) {
		this.Summary=Summary;
	}
	public String getSummary() {
		return this.Summary;
	}
	public void setComment(String Comment) {
		this.Comment=Comment;
	}
	public String getComment() {
		return this.Comment;
	}
}
