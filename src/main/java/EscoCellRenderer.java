/*
 * Draws ESCO tree nodes with the default look, then picks an icon by the first character of the
 * node's text: 'O', 'S' or 'Q' give the occupation, skill or qualification icon, anything else no
 * icon.
 */
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class EscoCellRenderer
extends DefaultTreeCellRenderer
{   ImageIcon occIcon, skillIcon,qualIcon;
    static boolean done = false;

	EscoCellRenderer(ImageIcon occIcon, ImageIcon skillIcon,ImageIcon qualIcon)
	{ this.occIcon = occIcon;
	  this.skillIcon = skillIcon;
	  this.qualIcon = qualIcon;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
			int row, boolean hasFocus) 
	{ super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus); 
      // The text must be non-empty or charAt(0) throws; the top node "ESCO ontology" starts with
      // 'E' and gets no icon.
      char type = value.toString().charAt(0);
      if (type=='O') 
    	  setIcon(occIcon);
      else if (type == 'S')
    	  setIcon(skillIcon);
      else if (type == 'Q')
    	  setIcon(qualIcon);
      else
    	  setIcon(null);
      return this;
	}
}
