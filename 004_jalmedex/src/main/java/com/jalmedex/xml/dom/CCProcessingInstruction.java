package com.jalmedex.xml.dom;

import java.io.IOException;

import org.w3c.dom.ProcessingInstruction;

/**
 * CC Processing Instruction.  Implementation of Processing Instruction
 *
 * @see org.w3c.dom.ProcessingInstruction
 */
public class CCProcessingInstruction extends CCCharacterData implements ProcessingInstruction {

    /**
     * Create a processing instruction.  Called by Document.
     *
     * @param owner The document that created this instruction
     * @param target Instruction target
     * @param data String data
     */
    CCProcessingInstruction(CCDocument owner, String target, String data) {
        // The target is kept here as the node name, and the data goes to the character-data base.
        super(owner, data);
        this.target = target;
    }

    /**
     * Retrieve the node name for this instruction.
     *
     * @return Node name for instruction
     */
    public String getNodeName() {
        return target;
    }

    /**
     * Get the type of this node.
     *
     * @return Constant representing an PROCESSING INSTRUCTION node
     */
    public short getNodeType() {
        return PROCESSING_INSTRUCTION_NODE;
    }

    /**
     * Retrieve the target for this instruction.
     *
     * @return Node name for instruction
     */
    public String getTarget() {
        return target;
    }

    /**
     * Writes <?target data?> with a single space between. For example, target "a" and data "b=1"
     * give <?a b=1?>. The space is written even when the data is empty.
     */
    public void write(CCNode node, java.io.Writer out) throws IOException {
        out.write("<?");
        out.write(target);
        out.write(' ');
        out.write(getData());
        out.write("?>");
    }

    private String target;
}
