// Stand-in for the Curios API's ICurioStacksHandler: the worn and the cosmetic stacks of one slot type.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();
}
