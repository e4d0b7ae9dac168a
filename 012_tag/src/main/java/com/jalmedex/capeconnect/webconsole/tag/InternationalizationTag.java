/*
 * Writes a localized message into a JSP page: the page supplies a key through setMsg, doStartTag
 * skips any body, and doEndTag resolves the key with the shared I18NHelper and writes the text
 * out.
 */
package com.jalmedex.capeconnect.webconsole.tag;

import com.jalmedex.utils.I18NHelper;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class InternationalizationTag extends TagSupport {
    /**
     * doEndTag writes through this field, so setPageContext must run first.
     */
    private PageContext pageContext;
    private Tag parent;
    private String msg;
    private String message;
    private static final I18NHelper resources = I18NHelper.getInstance(InternationalizationTag.class);

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        message = resources.msg(msg);
        return message;
    }

    public int doStartTag() throws JspTagException {
        return TagSupport.SKIP_BODY;
    }

    public int doEndTag() throws JspTagException {
        try {
            // Called for its side effect: it fills message, which the next line writes.
            getMsg();
            pageContext.getOut().write(message);
            return EVAL_PAGE;
        } catch (Exception e) {
            throw new JspTagException(e.getLocalizedMessage());
        }
    }

    public void release() {
    }

    public void setPageContext(PageContext pageContext) {
        this.pageContext = pageContext;
    }

    public void setParent(Tag parent) {
        this.parent = parent;
    }

    public Tag getParent() {
        return parent;
    }
}
