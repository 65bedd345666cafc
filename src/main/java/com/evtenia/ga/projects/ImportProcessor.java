package com.evtenia.ga.projects;

import com.evtenia.commons.util.DomainAccessFileSystemException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.projects.compiler.CompilationException;
import com.evtenia.ga.projects.compiler.DefaultCompilerMessages;
import com.evtenia.ga.projects.compiler.XMLParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a project XML document and replaces every <import> element with the children of the root
 * element of the file it names. Imported files may not contain imports of their own.
 */
public class ImportProcessor
{
   private File projectFile = null;
   private InputStream inputStream = null;
   private String projectLocation = null;
   /**
    * The only constructor sets this to false, so the document is always read from inputStream.
    * projectFile is filled in later, and only when a relative import needs projectLocation.
    */
   private boolean usingFile = false;
   private int domainId = 0;

   protected ImportProcessor(int domainId, InputStream inputStream,
      String projectLocation)
   {
      this.domainId = domainId;
      this.inputStream = inputStream;
      this.projectLocation = projectLocation;
      usingFile = false;
   }

   /**
    * Each call builds a new processor, so a projectFile resolved in one call never carries over to
    * another.
    */
   public static Document expandImports(int domainId, InputStream inputStream,
      String projectLocation)
      throws ParserConfigurationException, SAXException, IOException,
      CompilationException
   {
      ImportProcessor processor = new ImportProcessor(domainId, inputStream,
         projectLocation);
      return processor.expandImports();
   }

   private Document expandImports()
      throws ParserConfigurationException, SAXException, IOException,
      CompilationException
   {
      XMLParser parser = new XMLParser();
      Document doc = null;

      if (usingFile)
      {
         doc = parser.parse(projectFile);
      }
      else
      {
         doc = parser.parse(inputStream);
      }

      return expandImports(doc);
   }

   // expands imports by replacing import elements with the contents of the
   // specified imports (Validation of the imported files is done in the 
   // function which reads the import files).  This function has no knowledge
   // of the Jpf Schema required elements and so on.
   private Document expandImports(Document doc)
      throws ParserConfigurationException, SAXException, IOException,
      CompilationException
   {
      // root element of the project document
      Element docElement = doc.getDocumentElement();
      // import elements
      NodeList importElements = docElement.getElementsByTagName("import");

      // pull in all new nodes FIRST, then remove the <import> elements later
      // this is required because  there is the possibility of modifying the
      // document while iterating over the nodelist.  Lists like this are
      // suppose to be dynamic, but in order to insure correct behavior, this
      // approach is used instead.
      for (int i = 0; i < importElements.getLength(); i++)
      {
         // Imported files are rejected if they contain <import>, so inserting their nodes never
         // grows this live list and the indexes stay valid.
         Element importElement = (Element)importElements.item(i);

         // the nodes read in from the import file
         NodeList importedNodes = processImportElement(importElement);
         // The parent, the node that will be the parent to the import nodes
         // The import statement is treated as a placeholder, its contents
         // are substituted in the document where the import is defined.
         Node parentNode = importElement.getParentNode();

         // The imported nodes belong to another document, so they are copied
         // with importNode() and placed before the import statement (the
         // import statement will be removed later).
         for (int j = 0; j < importedNodes.getLength(); j++)
         {
            // insert a new node (importedNodes.item(j)) BEFORE the current
            // importElement.
            parentNode.insertBefore(doc.importNode(importedNodes.item(j), true),
               importElement);
         }
      }

      // remove all the <import> elements (which have now been replaced with
      // the contents of the imported files)
      NodeList removableImports = null;

      // Each pass removes the first remaining import and queries again until none is left. An
      // import nested inside another import is removed along with its parent. With no imports, the
      // loop runs once and changes nothing.
      do
      {
         // don't cache the list, because we need it to be dynamic in this
         // context.
         removableImports = docElement.getElementsByTagName("import");

         if (removableImports.getLength() > 0)
         {
            Node disableImportNode = removableImports.item(0);
            Node disableImportParent = disableImportNode.getParentNode();
            disableImportParent.removeChild(disableImportNode);
         }
      } while (removableImports.getLength() > 0);

      return doc;
   }

   private NodeList processImportElement(Element importElement)
      throws ParserConfigurationException, SAXException, IOException,
      CompilationException
   {
      NamedNodeMap attributes = importElement.getAttributes();

      String importFile = null;

      // Presence is checked apart from the value, so a missing attribute reports "required" while
      // a blank one reports an invalid value.
      for (int i = 0; i < attributes.getLength(); i++)
      {
         Node attribute = attributes.item(i);

         if (attribute.getNodeName().equals("file"))
         {
            importFile = importElement.getAttribute("file");
            break;
         }
      }

      if (importFile == null)
      {
         // required attribute "file" not specified.
         throw new CompilationException(ProjectMessages.getAttributeRequiredErrorString("import",
               "import", "file"));
      }

      // A whitespace-only value is rejected. Any other value is used untrimmed as the path.
      if (importFile.trim().length() < 1)
      {
         // invalid attribute value specified.
         throw new CompilationException(ProjectMessages.getInvalidAttributeValueErrorString("import",
               "import", "file", importFile));
      }

      // A relative path resolves against the directory holding projectLocation; for example,
      // "common.xml" with location "/p/main.xml" becomes "/p/common.xml". With no projectLocation,
      // the path stays relative to the working directory.
      File importFileFile = new File(importFile);

      // if the specified file is not absolute, it is resolved against the
      // directory of the project's location so that file access permissions
      // can be checked.
      if (!importFileFile.isAbsolute())
      {
         if (projectFile == null)
         {
            if (projectLocation != null)
            {
               projectFile = new File(projectLocation);

               importFileFile = new File(projectFile.getParent(), importFile);
            }
         }
         else // projectFile != null
         {
            importFileFile = new File(projectFile.getParent(), importFile);
         }
      }

      // files outside the projects directory may only be imported if the
      // domain has access to them.
      if (!DomainAPI.isProjectsDirectory(domainId, importFileFile.getPath()))
      {
         try {
            DomainAPI.hasAccess(domainId, importFileFile.getPath());
         } catch (DomainAccessFileSystemException e) { throw new CompilationException(e.getMessage(), e); }
      }

      // Existence is checked before readability so each failure gets its own message. A directory
      // passes this check but fails isFile and is reported as not readable.
      if (!importFileFile.exists())
      {
         // the import file does not exist.
         String errorString = MessageFormat.format(
               DefaultCompilerMessages.getString("error.importFileNotFound"),
               "import", importFileFile);
         throw new CompilationException(errorString);
      }

      // if this all goes well, the file can be read.
      if (importFileFile.isFile() && importFileFile.canRead())
      {
         Document importDocument = null;
         XMLParser parser = new XMLParser();

         importDocument = parser.parse(importFileFile);

         // ensure that nested imports do not exist...
         if (importDocument.getElementsByTagName("import").getLength() > 0)
         {
            String errorString = MessageFormat.format(
                  DefaultCompilerMessages.getString(
                     "error.nestedImportsNotAllowed"), "import", importFileFile);
            throw new CompilationException(errorString);
         }

         // NOTE: getChildNodes is used in order to retrieve the children
         // of the imported document's root element
         return importDocument.getDocumentElement().getChildNodes();
      }
      else
      {
         String errorString = MessageFormat.format(
               DefaultCompilerMessages.getString("error.importFileNotReadable"),
               "import", importFileFile);
         throw new CompilationException(errorString);
      }
   }
}
