package ssc.fundamental.property;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * DBTreeProperty 관련된 모든 처리 기능을 정의한다.
 */
public interface IHashMapTreeProperty extends IPropertyCommon
{

	/**
	 * TreeObject의 PK명
	 * 
	 * @return TreeObject의 PK명
	 */
	public String getPK();

	/**
	 * TreeObject의 PARENT PK명
	 * 
	 * @return TreeObject의 PARENT PK명
	 */
	public String getParentPK();

	/**
	 * 본 레퍼런스를 가진 TreeObject 데이터
	 * 
	 * @return 레퍼런스를 가진 TreeObject 데이터
	 */
	public HashMap getRealData();

	/**
	 * 본 트리객체의 최상단의 Key String
	 * 
	 * @return 본 트리 객체의 최상단 Key String
	 */
	public String getRootStr();

	/**
	 * 본 노드의 하부 1단계 노드 Enumeration을 요청한다.
	 * 
	 * @return 본 노드의 하부 1단계 노드 Enumeration
	 */
	public Enumeration getChildren();

	/**
	 * Overloads take either the node's HashMap or its PK string. The no-argument forms act on this
	 * node, as the Javadoc above states.
	 */
	public Enumeration getChildren(HashMap node);

	public Enumeration getChildren(String pk);

	/**
	 * 본 노드의 하부 1단계 노드의 개수를 요청한다.
	 * 
	 * @return 본 노드의 하부 1단계 노드의 개수
	 */
	public int getChildCount();

	public int getChildCount(HashMap node);

	public int getChildCount(String pk);

	/**
	 * 하부의 가장 깊은 Tree Level을 리턴한다.
	 * 
	 * @return 하부 최하위 Level 값
	 */
	public int getDepth();

	public int getDepth(HashMap node);

	public int getDepth(String pk);

	/**
	 * 기존 객체의 추가 mutable
	 * 
	 * @param node
	 *            - TreeObject
	 * @return 추가처리 결과값
	 */
	public boolean add(HashMap node);

	/**
	 * 기존 Tree상의 가장 첫번째 Leaf를 리턴한다.
	 * 
	 * @return Tree상의 가장 첫번째 Leaf
	 */
	public HashMap getFirstLeaf();

	public HashMap getFirstLeaf(HashMap node);

	public HashMap getFirstLeaf(String key);

	/**
	 * 기존 Tree상의 가장 마지막 Leaf를 리턴한다.
	 * 
	 * @return Tree상의 가장 마지막 Leaf
	 */
	public HashMap getLastLeaf();

	public HashMap getLastLeaf(HashMap node);

	public HashMap getLastLeaf(String pk);

	/**
	 * 본 Tree상에서 파라미터 노드에 해당하는 레벨값을 리턴한다.
	 * 
	 * @param node
	 * @return 주어진 노드가 속한 트리의 레벨값
	 */
	public int getLevel(HashMap node);

	public int getLevel(String pk);

	/**
	 * 본 Tree상에서 파라미터 노드에 해당하는 다음 형제 TreeObject를 반환한다.
	 * 
	 * @return 주어진 노드의 다음 형제 TreeObject
	 */
	public HashMap getNextSibling(HashMap node);

	public HashMap getNextSibling(String pk);

	/**
	 * 본 Tree상에서 파라미터 노드에 해당하는 이전 형제 TreeObject를 반환한다.
	 * 
	 * @return 주어진 노드의 이전 형제 TreeObject
	 */
	public HashMap getPreviousSibling(HashMap node);

	public HashMap getPreviousSibling(String pk);

	/**
	 * 본 Tree상에서 파라미터 객체와 동일한 부모 아래의 형제들의 Enumeration을 반환한다.
	 * 
	 * @return 주어진 노드의 형제 객체의 Enumeration
	 */
	public Enumeration getSiblings(String pk);

	/**
	 * 본 Tree 하부의 leaf 개수를 요청한다.
	 * 
	 * @return 본 Tree의 leaf 개수
	 */
	public int getLeafCount();

	public int getLeafCount(HashMap node);

	public int getLeafCount(String pk);

	/**
	 * 본 Tree상에서 파라미터 객체의 상부 부모객체를 리턴한다.
	 * 
	 * @param node
	 *            - HashMap Object
	 * @return 본 Tree상에서 파라미터 객체의 상부 부모객체
	 */
	public HashMap getParent(HashMap node);

	public HashMap getParent(String pk);

	/**
	 * 최상단부터 파라미터 객체까지의 경로객체를 배열로 반환한다.
	 * 
	 * @return 최상단부터 파라미터 객체까지의 경로객체
	 */
	public HashMap[] getPath(HashMap node);

	public HashMap[] getPath(String pk);

	/**
	 * Unlike getPath, returns the PK strings along the path instead of the node maps.
	 */
	public String[] getPKPath(String pk);

	/**
	 * 주어진 Tree상의 해당 객체가 ancestor인지에 대한 여부를 반환한다.
	 * 
	 * @return 파라미터 객체가 ancestor인지에 대한 여부
	 */
	public boolean isAncestor(String ancestorPk, String childPk);

	/**
	 * 해당 파라미터의 형제의 개수를 반환한다.
	 * 
	 * @return 해당 파라미터의 형제 개수
	 */
	public int getSiblingCount(HashMap node);

	public int getSiblingCount(String pk);

	/**
	 * 해당 파라미터 객체가 leaf객체 인지에 대한 여부를 반환한다.
	 * 
	 * @param node
	 *            - leaf인지 여부를 체크하고자 하는 객체
	 * @return 해당 파라미터 객체의 leaf 여부, true : leaf,false : not leaf
	 */
	public boolean isLeaf(HashMap node);

	public boolean isLeaf(String pk);

	/**
	 * 해당 파라미터에 주어진 색인에 위치한 객체를 다른 위치로 이동시킨다.
	 * 
	 * @param fromPk
	 *            - 원본 색인
	 * @param toPk
	 *            - 이동 색인
	 * @throws ArrayIndexOutOfBoundsException
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 */
	public void move(String fromPk, String toPk) throws ArrayIndexOutOfBoundsException, IllegalArgumentException,
			IllegalStateException;

	/**
	 * Tree객체의 real data를 셋팅한다
	 * 
	 * @param data
	 */
	public HashMap setHashMap(HashMap data);

	/**
	 * PK에 해당하는 TreeNode를 리턴한다.
	 * 
	 * @return PK에 해당하는 TreeNode
	 */
	public DefaultMutableTreeNode getPKTreeNode(String pk);

	/**
	 * PK에 해당하는 노드와 모든 자식 트리를 삭제한다.
	 * 
	 * @return 삭제 개수
	 */
	public int removeAll(String pk);

	/**
	 * PK의 모든 자식 PK ArrayList를 반환한다.
	 * 
	 * @return PK의 모든 자식 PK ArrayList
	 */
	public ArrayList getDescendant(String pk);
}
