/*
 * SAX handler that turns nested shape, component and point elements into Figures, stored in the
 * public map by shape id. Each start tag creates an object from its attributes, and each end tag
 * attaches it to its parent. A component therefore joins its figure only after all its points are
 * in. Tags are matched on localName, so the parser must report local names.
 */
package com.garvora.qqb.main;

import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析图形文件
 */
public final class ShapeParser extends DefaultHandler {

	private Figure currentShape; // 当前解析图形
	private Vector currentComponent; // 当前解析组件
	private Point currentPoint; // 当前解析点
	public HashMap shapes = new HashMap(); // 存放图形文件的map，key为图形id，value为Figure

	@Override
	public final void endElement(String uri, String localName, String qName) {
		if (localName.equals("shape")) {
			// A repeated id replaces the earlier figure. Paths are built here because all
			// components are present by now.
			this.shapes.put(this.currentShape.shapeId, this.currentShape);
			this.currentShape.rebuildPaths();
		} else if (localName.equals("component"))
			this.currentShape.addComponent(this.currentComponent);
		else if (localName.equals("point"))
			this.currentComponent.add(this.currentPoint);
	}

	@Override
	public final void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (localName.equals("shape")) {
			this.currentShape = new Figure();
			this.currentShape.shapeId = Integer.parseInt(attributes.getValue("id"));
			this.currentShape.top = Float.parseFloat(attributes.getValue("top"));
			this.currentShape.left = Float.parseFloat(attributes.getValue("left"));
			this.currentShape.right = Float.parseFloat(attributes.getValue("right"));
			this.currentShape.bottom = Float.parseFloat(attributes.getValue("bottom"));
			this.currentShape.componentCount = Integer.parseInt(attributes.getValue("componentNum"));
        } else if (localName.equals("component")) {
			this.currentComponent = new Vector();
			Integer.parseInt(attributes.getValue("pointNum"));
		} else if (localName.equals("point")) {
			this.currentPoint = new Point();
			this.currentPoint.x = Float.parseFloat(attributes.getValue("x"));
			this.currentPoint.y = Float.parseFloat(attributes.getValue("y"));
		}
	}
}
