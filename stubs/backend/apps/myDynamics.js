// 我的动态: the weex page of the message list's dynamics bar (setting myDynamicsUrl), headed
// with the signed-in user's name from the account module.
define('@weex-component/myDynamics', function (require, exports, module) {
  module.exports = {
    data: function () { return { title: '我的动态', name: '' }; },
    created: function () {
      var self = this;
      require('@weex-module/YXAccount').getUserInfo({}, function (res) { self.name = res; });
    }
  };
});
