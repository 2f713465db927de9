/*
 * Carries the four attributes of a "topic" XML element, either read from a DOM element or set one
 * by one, and writes them back out as a new "topic" element under the same attribute names.
 */
package norvora.help.tools.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DocmakerTopic {

  private String topicName, componentName, bookName, sectionName;

  public DocmakerTopic() {

  }

  /**
   * DOM getAttribute returns an empty string for an absent attribute, so each field set here ends
   * up non-null.
   */
  public DocmakerTopic(Element topic) {

	topicName = topic.getAttribute("topicname");
	componentName = topic.getAttribute("component");
	bookName = topic.getAttribute("book");
	sectionName = topic.getAttribute("section");

  }

  public void setTopicName(String topicName) {

	this.topicName = topicName;

  }

  public void setComponentName(String componentName) {

	this.componentName = componentName;

  }

  public void setBookName(String bookName) {

	this.bookName = bookName;

  }

  public void setSectionName(String sectionName) {

	this.sectionName = sectionName;

  }

  public String getTopicName() {

	return topicName;

  }

  public String getComponentName() {

	return componentName;

  }

  public String getBookName() {

	return bookName;

  }

  public String getSectionName() {

	return sectionName;

  }

  /**
   * The element is only created by the given document, not appended to it; the caller must insert
   * it into the tree.
   */
  public Element getTopicElement(Document parent) {

    Element topic = parent.createElement("topic");

    topic.setAttribute("topicname", topicName);
    topic.setAttribute("component", componentName);
    topic.setAttribute("book", bookName);
    topic.setAttribute("section", sectionName);

    return topic;

  }

}
