package com.jalmedex.xml.dom;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Live view of a parent's children. It caches the last child returned, so forward iteration, the
 * first, the last and a repeated index take one step or none.
 */
public class CCNodeList implements NodeList
{
    CCParentNode parentNode;
    CCNode currentChild;
    CCChildNode lastChildAccessed;
    int lastChildAccessedIndex = -1;

    CCNodeList(CCParentNode node) {
        this.parentNode = node;
    }

    public Node item(int index) {
        // Out-of-range indexes return null, including on an empty parent.
        if (index >= parentNode.childCount || index < 0)
            return null;
        if (index == 0)
        {
            lastChildAccessedIndex = 0;
            return lastChildAccessed = parentNode.firstChild;
        }
        // Reached only after item(0) or another cached access, since index 0 returns above, so
        // lastChildAccessed is set here.
        if (index == lastChildAccessedIndex + 1)
        {
            ++lastChildAccessedIndex;
            return lastChildAccessed = lastChildAccessed.nextSibling;
        }
        if (index == lastChildAccessedIndex)
        {
            return lastChildAccessed;
        }
        if (index == parentNode.childCount - 1)
        {
            lastChildAccessedIndex = parentNode.childCount - 1;
            return lastChildAccessed = parentNode.lastChild;
        }

        /* otherwise we have to loop from the first child if we are to the
         * left of the child last accessed or nothing was accessed yet.
         */
        if (index < lastChildAccessedIndex || lastChildAccessed == null)
        {
            lastChildAccessedIndex = 0;
            lastChildAccessed = parentNode.firstChild;
            do
            {
                lastChildAccessed = lastChildAccessed.nextSibling;
            }
            while(++lastChildAccessedIndex < index);
            return lastChildAccessed;
        }
        else
        {
            // The target lies to the right of the cached child, so the walk continues from there.
            do
            {
                lastChildAccessed = lastChildAccessed.nextSibling;
            }
            while(++lastChildAccessedIndex < index);
            return lastChildAccessed;
        }
    }

    public int getLength() {
        return parentNode.childCount;
    }
}
