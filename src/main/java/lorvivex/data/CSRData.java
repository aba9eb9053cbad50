/*
 * Parses a csr-list XML document into a Vector of CSRInfo records and serves them as rows of a
 * two-column table. The constructor fills mCSRVector, and every accessor reads it by position, so
 * a row number is simply an index into that Vector. sort rebuilds the Vector in a new order, which
 * means row numbers obtained before a sort refer to different records afterwards. Callers should
 * therefore fetch getDisplayData again after sorting.
 */
package lorvivex.data;

import nanoxml.XMLElement;
import lorvivex.utils.AppDataException;
import lorvivex.utils.AppUtils;

import java.util.Vector;

//-------------------------------------------------------------------

public class CSRData implements AppConstants
{
   public Vector     mCSRVector;
   /**
    * The column indices follow the order in which getDisplayData adds values: alias first, then
    * creation date.
    */
   public static final int        COL_ALIAS = 0;
   public static final int        COL_DATE = 1;
   

   //---------------
   //Constructors
   //---------------
   public CSRData(String xmlData) throws AppDataException
   {
      mCSRVector = new Vector();

      XMLElement xmlParser = AppUtils.getXmlElement(xmlData);

      String elmName = xmlParser.getName();
      // If the root element has any other name, the list stays empty and no error is raised.
      if(elmName != null && elmName.equalsIgnoreCase("csr-list"))
      {
         Vector children = xmlParser.getChildren();

         for(int i =0; i<children.size(); i++) 
         {
            XMLElement xmlChild = (XMLElement)children.elementAt(i);
            String elmNameChild = xmlChild.getName();
            // Children with other names are skipped, so the indices count csr elements only.
            if(elmNameChild != null && elmNameChild.equalsIgnoreCase("csr"))
            {
               CSRInfo csrinfo = new CSRInfo(xmlChild);
               mCSRVector.addElement(csrinfo);
            }
         }
      }
   }

   public Vector  getDisplayData()
   {
      Vector retVec = new Vector();
      for(int i=0; i < mCSRVector.size(); i++)
      {
         CSRInfo csrinfo = (CSRInfo)mCSRVector.elementAt(i);
         Vector colValues = new Vector();
         colValues.addElement(csrinfo.mAlias);
         colValues.addElement(csrinfo.mCreationDate);
         retVec.addElement(colValues);
      }
      return retVec;
   }

   /**
    * The alias match here is case-sensitive, unlike the ordering used by sort. It returns -1 for a
    * null alias or when nothing matches.
    */
   public int getCSRRow(String aAlias)
   {
      if(aAlias == null) return -1;
      for(int i=0; i< mCSRVector.size(); i++)
      {
         CSRInfo csrinfo = (CSRInfo)mCSRVector.elementAt(i);
         if(csrinfo.mAlias.equals(aAlias))
         {
            return i;
         }
      }
      return -1;
   }

   public String getCSRAlias(int aRow)
   {
      String retAlias = null;
      // A row outside 0 to size-1 yields null instead of an exception, and getCSRPem does the
      // same.
      if((aRow >=0 ) && (aRow < mCSRVector.size()))
      {
         CSRInfo csrinfo = (CSRInfo)mCSRVector.elementAt(aRow);
         retAlias = csrinfo.mAlias;
      }
      return retAlias;
   }

   public String getCSRPem(int aRow)
   {
      String retPem = null;
      if((aRow >=0 ) && (aRow < mCSRVector.size()))
      {
         CSRInfo csrinfo = (CSRInfo)mCSRVector.elementAt(aRow);
         retPem = csrinfo.mCSRpem;
      }
      return retPem;
   }

  /**
   * order true sorts ascending and false sorts descending. An unknown column number sorts by
   * alias.
   */
  public void sort(int colNo, boolean order)
  {
      // The new order is built in a separate Vector by inserting each remaining record into it one
      // at a time, which is an insertion sort. An empty list is left untouched.
      Vector tmpVec = (Vector)mCSRVector.clone();
      Vector sortedVec = new Vector();
      if(tmpVec.size() > 0)
      {
         sortedVec.addElement(tmpVec.elementAt(0)); //add the first one
         for(int i=1; i<tmpVec.size(); i++)
         {
            CSRInfo csrinfo = (CSRInfo)tmpVec.elementAt(i);
            sortColWise(colNo, sortedVec, csrinfo, order);
         }

         mCSRVector = sortedVec; //copy the sorted list into the original list
      }

  }

  /**
   * Inserts one record before the first entry it should precede, or appends it if there is none.
   * For example, with aliases b, a, c in ascending order: [b], then a goes before b to give [a,b],
   * then c passes both and is appended to give [a,b,c].
   */
  private void sortColWise(int colNo, Vector sortedVec, CSRInfo csrinfo, boolean order) 
  {

     String origColVal = "";
     String elemColVal = "";
     switch(colNo){

        case COL_ALIAS:
           origColVal = csrinfo.mAlias;
        break;

        case COL_DATE:
           origColVal = csrinfo.mCreationDate;
        break;
        
        default:
           origColVal = csrinfo.mAlias;
        break;
     }


     //Insert the element at its position in the sorted vector
     int blockInserted = 0;
     for(int i=0; i< sortedVec.size(); i++) 
     {
         CSRInfo csr = (CSRInfo)sortedVec.elementAt(i);

         switch(colNo){
            case COL_ALIAS:
               elemColVal = csr.mAlias; 
            break;

            case COL_DATE:
               elemColVal = csr.mCreationDate; 
            break;
            
            default:
               elemColVal = csr.mAlias;
            break;
         }

         // Dates are compared as text, ignoring case, in the same way as aliases.
         int comp = origColVal.compareToIgnoreCase(elemColVal);
         if(order) //ASC order
         {
            //ASC order
            if(comp<=0)
            {
               sortedVec.insertElementAt(csrinfo,i);
               blockInserted = 1;
               break;
            }
         }
         else //Desc order
         {
            if(comp>0)
            {
               sortedVec.insertElementAt(csrinfo,i);
               blockInserted = 1;
               break;
            }
         }
      }
      if(blockInserted == 0)
      {
         sortedVec.addElement(csrinfo);
      }
  }


}
//-------------------------------------------------------------------
