/*
 * Pairs a menu holder node with a target activity navigation node.
 */
package io.ralbetia.padamvx.navigation.nodes

class DeepNode(val holder : MenuNavigationNode, val target : ActivityNavigationNode)
